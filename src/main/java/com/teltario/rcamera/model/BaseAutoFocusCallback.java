/*
 * Receives the camera's auto-focus result and passes the success flag and camera on to the model's
 * own onAutoFocus handler. It also keeps the owning mode for use by subclasses.
 */
package com.teltario.rcamera.model;

import android.hardware.Camera;
import android.util.Log;

public class BaseAutoFocusCallback implements Camera.AutoFocusCallback {
    private static final String TAG = "RCamera-BaseAutoFocusCallback";

    protected final CameraModel mCameraModel;
    protected final BaseMode mMode;
    
    public BaseAutoFocusCallback(BaseMode mode, CameraModel cameraModel) {
        mCameraModel = cameraModel;
        mMode = mode;
    }
    
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        Log.d(TAG, "AutoFocus");
        
        // When the model is null, the focus result is dropped after logging.
        if (mCameraModel != null) {
            mCameraModel.onAutoFocus(success, camera);
        }
    }
}
