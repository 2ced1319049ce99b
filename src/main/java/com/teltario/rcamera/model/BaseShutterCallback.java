/*
 * Notifies the model's CameraCallbacks when the shutter fires, keeping the owning mode for
 * subclasses.
 */
package com.teltario.rcamera.model;

import android.hardware.Camera;
import android.util.Log;

public class BaseShutterCallback implements Camera.ShutterCallback {

    private static final String TAG = "RCamera-BaseShutterCallback";
    
    protected final CameraModel mCameraModel;
    protected final BaseMode mMode;
    
    public BaseShutterCallback(BaseMode mode, CameraModel cameraModel) {
        mCameraModel = cameraModel;
        mMode = mode;
    }

    @Override
    public void onShutter() {
        Log.d(TAG, "onShutter ");

        mCameraModel.getCameraCallbacks().onShutterCallback();
    }
}
