/*
 * Forwards each preview frame from the camera to the model's CameraCallbacks, keeping the owning
 * mode for subclasses.
 */
package com.teltario.rcamera.model;

import android.hardware.Camera;

public class BasePreviewCallback implements Camera.PreviewCallback {
    @SuppressWarnings("unused")
    private static final String TAG = "RCamera-BasePreviewCallback";
    
    protected final CameraModel mCameraModel;
    protected final BaseMode mMode;
    
    public BasePreviewCallback(BaseMode mode, CameraModel cameraModel) {
        mCameraModel = cameraModel;
        mMode = mode;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Runs for every preview frame the camera delivers and passes each frame's bytes to the
        // model's CameraCallbacks without logging.
        mCameraModel.getCameraCallbacks().onPreviewCallback(data, camera);
    }

}
