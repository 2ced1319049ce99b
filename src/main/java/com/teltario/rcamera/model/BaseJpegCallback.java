/*
 * Receives the compressed JPEG bytes from a capture and forwards them to the model's
 * CameraCallbacks, together with a timestamped file name produced by the owning mode. Subclasses
 * run extra steps before and after the forward by overriding the two empty hooks.
 */
package com.teltario.rcamera.model;

import android.hardware.Camera;
import android.util.Log;

public class BaseJpegCallback implements Camera.PictureCallback {
    private static final String TAG = "RCamera-BaseJpegCallback";

    protected final CameraModel mCameraModel;
    protected final BaseMode mMode;
    
    public BaseJpegCallback(BaseMode mode, CameraModel cameraModel) {
        mCameraModel = cameraModel;
        mMode = mode;
    }
    
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        Log.d(TAG, "onPictureTaken ");
        
        beforeCallback(data, camera);
        // A new file name is generated for each picture, from the current time, when the callback
        // fires.
        mCameraModel.getCameraCallbacks().onJpegCallback(data, camera, mMode.generateImageFileName());
        afterCallback(data, camera);
    }

    protected void beforeCallback(byte[] data, Camera camera) {}
    
    protected void afterCallback(byte[] data, Camera camera) {}
}
