/*
 * Stand-in for the phone's video recorder (not part of the app): README, "Stand-ins".
 * A Robolectric shadow, registered in robolectric.properties: Robolectric's own ShadowMediaRecorder
 * keeps the state but writes nothing; this one writes the output file when recording stops and
 * gives the media framework that reads it back a frame, the size and the duration of it.
 * FrameRetriever, registered beside it, also hands that frame back scaled, as a thumbnail asks.
 */
package com.teltario.rcamera.device;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;

@Implements(MediaRecorder.class)
public class RecorderDevice extends ShadowMediaRecorder {
    private String mOutputPath;
    private long mStartTime;
    private int mWidth = 640;
    private int mHeight = 480;

    @Implementation
    @Override
    protected void setVideoSize(int width, int height) {
        super.setVideoSize(width, height);
        mWidth = width;
        mHeight = height;
    }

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
            long duration = Math.max(1, System.currentTimeMillis() - mStartTime);
            try (FileOutputStream out = new FileOutputStream(mOutputPath)) {
                out.write(("recorded " + duration + " ms").getBytes("UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            ShadowMediaMetadataRetriever.addMetadata(mOutputPath, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(mWidth));
            ShadowMediaMetadataRetriever.addMetadata(mOutputPath, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(mHeight));
            ShadowMediaMetadataRetriever.addMetadata(mOutputPath, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
            Bitmap frame = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.DKGRAY);
            ShadowMediaMetadataRetriever.addFrame(mOutputPath, duration * 1000 / 2, frame);
        }
    }

    /** The media framework's frame, fitted into the size that the caller asks for. */
    @Implements(MediaMetadataRetriever.class)
    public static class FrameRetriever extends ShadowMediaMetadataRetriever {
        @Implementation
        protected Bitmap getScaledFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight,
                MediaMetadataRetriever.BitmapParams params) {
            Bitmap frame = getFrameAtTime(timeUs, option, params);
            if (frame == null) {
                return null;
            }
            float scale = Math.min((float) dstWidth / frame.getWidth(), (float) dstHeight / frame.getHeight());
            return Bitmap.createScaledBitmap(frame, Math.max(1, Math.round(frame.getWidth() * scale)),
                    Math.max(1, Math.round(frame.getHeight() * scale)), true);
        }
    }
}
