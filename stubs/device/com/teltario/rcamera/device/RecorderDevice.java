/*
 * Stand-in for the phone's video recorder (not part of the app): README, "Stand-ins".
 * A Robolectric shadow, registered in robolectric.properties: Robolectric's own ShadowMediaRecorder
 * keeps the state but writes nothing; this one writes the output file when recording stops.
 */
package com.teltario.rcamera.device;

import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

@Implements(MediaRecorder.class)
public class RecorderDevice extends ShadowMediaRecorder {
    private String mOutputPath;
    private long mStartTime;

    @Implementation
    @Override
    protected void setOutputFile(String path) {
        super.setOutputFile(path);
        mOutputPath = path;
    }

    @Implementation
    @Override
    protected void start() {
        super.start();
        mStartTime = System.currentTimeMillis();
    }

    /** Writes a file naming how long the recording ran; no video is encoded. */
    @Implementation
    @Override
    protected void stop() {
        super.stop();
        if (mOutputPath != null) {
            try (FileOutputStream out = new FileOutputStream(mOutputPath)) {
                out.write(("recorded " + (System.currentTimeMillis() - mStartTime) + " ms").getBytes("UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
