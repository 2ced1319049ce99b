/*
 * Receives the uncompressed picture data from a capture and forwards the data and camera unchanged
 * to the model's CameraCallbacks. The owning mode is kept for subclasses.
 */
package com.teltario.rcamera.model;

import android.hardware.Camera;
import android.util.Log;

public class BaseRawCallback implements Camera.PictureCallback {
    
    private static final String TAG = "RCamera-BaseRawCallback";

    protected final CameraModel mCameraModel;
    protected final BaseMode mMode;
    
    public BaseRawCallback(BaseMode mode, CameraModel cameraModel) {
        mCameraModel = cameraModel;
        mMode = mode;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        Log.d(TAG, "onPictureTaken ");
        
        mCameraModel.getCameraCallbacks().onRawCallback(data, camera);
    }
}
