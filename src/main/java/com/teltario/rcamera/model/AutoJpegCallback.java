/*
 * Handles the JPEG result of an auto-mode capture. Before the image goes to the camera callbacks,
 * it restarts the preview. Afterwards it clears the mode's capturing flag and tells the model that
 * capture has stopped.
 */
package com.teltario.rcamera.model;

import android.hardware.Camera;
import android.util.Log;

public class AutoJpegCallback extends BaseJpegCallback {
    private static final String TAG = "RCamera-AutoJpegCallback";
    
    public AutoJpegCallback(BaseMode mode, CameraModel cameraModel) {
        super(mode, cameraModel);
    }

    @Override
    protected void beforeCallback(byte[] data, Camera camera) {
        Log.d(TAG, "beforeCallback");
        // Restarting the preview here, before the JPEG is handed on, brings the live view back
        // while the image is still being handled.
        mCameraModel.startPreview();
    }
    
    @Override
    protected void afterCallback(byte[] data, Camera camera) {
        Log.d(TAG, "afterCallback");
        mMode.setCaptureing(false);
        mCameraModel.stopCapture();
    }
}
