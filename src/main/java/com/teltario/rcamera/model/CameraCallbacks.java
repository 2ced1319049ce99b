/*
 * Receiver of camera events passed along by the mode callbacks, covering capture stages, preview
 * frames, focus, video and faces. It also covers failure to read parameters.
 */
package com.teltario.rcamera.model;

import android.hardware.Camera;

public interface CameraCallbacks {
    void onPostviewCallback(byte[] data, Camera camera);
    void onShutterCallback();
    void onAutoFocusCallback(boolean success, Camera camera);
    void onRawCallback(byte[] data, Camera camera);
    /**
     * The file name is generated by the mode when the JPEG arrives.
     */
    void onJpegCallback(byte[] rawData, Camera camera, String filename);
    void onPreviewCallback(byte[] data, Camera camera);
    void onVideoCallback(Camera mCamera, String mCurrentVideoPath, int mCurrentDurationInSecs, long mMaxFileSize);
    void onFaceFocusCallback(Camera.Face[] faces, int orientation);
    void onGetParametersFailCallback();
}
