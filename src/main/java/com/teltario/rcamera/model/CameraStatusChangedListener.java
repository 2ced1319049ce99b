/*
 * Observer notified of camera state changes, such as mode, flash, sizes, video profile, camera
 * open, switch and close. It also learns when capture starts or stops.
 */
package com.teltario.rcamera.model;

import android.media.CamcorderProfile;

import com.teltario.rcamera.view.FlashButton;

public interface CameraStatusChangedListener {

    void onModeChanged(CameraModel.Mode oldMode, CameraModel.Mode mode);

    void onFlashChanged(FlashButton.FlashState flash);

    /**
     * Both the old and new dimensions are passed, so a listener can compare them without keeping
     * its own copy.
     */
    void onPreviewSizeChanged(int oldWidth, int oldHeight, int width, int height);

    void onPictureSizeChanged(int oldWidth, int oldHeight, int width, int height);

    void onVideoProfileChanged(CamcorderProfile oldProfile, CamcorderProfile videoProfile);

    void onCameraOpened(int cameraId);

    void onCameraSwitched(int oldCameraId, int cameraId);

    void onCameraClosed(int cameraId);
    
    void onCaptureingChanged(boolean capturing);
    
}
