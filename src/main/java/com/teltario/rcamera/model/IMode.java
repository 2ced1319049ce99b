package com.teltario.rcamera.model;

import android.hardware.Camera;
import android.media.CamcorderProfile;

import com.teltario.rcamera.UserSettings;
import com.teltario.rcamera.view.FlashButton;

/**
 * Every boolean parameter method only edits the passed Parameters and returns true when they
 * changed. The caller must then call setParameters. In BaseMode, startCapture instead writes the
 * parameters itself before taking the picture. getMaxNumDetectedFaces reports 0 until
 * setupUserSettings has run. After release, no capture method may be called, because BaseMode then
 * holds no model.
 */
public interface IMode {
    
    /**
     * Initialize the parameters and pointers in this mode.
     * 
     * @param userSettings The setting by user.
     * @param parameters The camera parameters.
     * @return True, set new parameters to camera.
     */
    boolean initMode(UserSettings userSettings, Camera.Parameters parameters);

    /**
     * Setup the camera parameters with user's settings.
     * 
     * @param userSettings The setting by user.
     * @param parameters The camera parameters.
     * @return True, set new parameters to camera.
     */
    boolean setupUserSettings(UserSettings userSettings, Camera.Parameters parameters);

    /**
     * Set the flash mode before {@link IMode#startCapture()}.
     * 
     * <code>
     * if (onSetFlashMode(...)) {
     * 
     *      setParameters(parameters)
     * }
     * captureStart()
     * </code>
     * @param flash
     * @param parameters
     * @return True, set new parameters to camera.
     */
    boolean onSetFlashMode(FlashButton.FlashState flash, Camera.Parameters parameters);

    /**
     * Set the picture size before {@link IMode#startCapture()}.
     * 
     * <code>
     * if (setPictureSize(...)) {
     * 
     *      setParameters(parameters)
     * }
     * captureStart()
     * </code>
     * @param userSettings
     * @param parameters
     * @param width
     * @param height
     * @return True, set new parameters to camera.
     */
    boolean setPictureSize(UserSettings userSettings, Camera.Parameters parameters, int width, int height);

    /**
     * Set the video profile before update preview size and before record.
     * <code>
     * if (setVideoProfile(...)) {
     * 
     *      setParameters(parameters)
     * }
     * startPreview()
     * </code>
     * or
     * <code>
     * if (setVideoProfile(...)) {
     * 
     *      setParameters(parameters)
     * }
     * unlockCamera()
     * startRecord()
     * lockCamera()
     * </code>
     * @param userSettings
     * @param parameters
     * @param videoProfile
     * @return True, set new parameters to camera.
     */
    boolean setVideoProfile(UserSettings userSettings, Camera.Parameters parameters, CamcorderProfile videoProfile);

    /**
     * Set the picture size when entering preview.
     * <code>
     * if (updatePictureSize(...)) {
     * 
     *      setParameters(parameters)
     * }
     * startPreview()
     * </code>
     * @param userSettings
     * @param parameters
     * @return True, set new parameters to camera.
     */
    boolean updatePictureSize(UserSettings userSettings, Camera.Parameters parameters);

    /**
     * Set the preview size when entering preview.
     * <code>
     * if (updatePreviewSize(...)) {
     * 
     *      setParameters(parameters)
     * }
     * startPreview()
     * </code>
     * @param userSettings
     * @param parameters
     * @return True, set new parameters to camera.
     */
    boolean updatePreviewSize(UserSettings userSettings, Camera.Parameters parameters);

    /**
     * Setup parameters before {@link IMode#startCapture()}.
     * 
     * <code>
     * if (setupParameters(...)) {
     * 
     *      setParameters(parameters)
     * }
     * captureStart()
     * </code>
     * @param userSettings
     * @param parameters
     * @return True, set new parameters to camera.
     */
    boolean setupParameters(UserSettings userSettings, Camera.Parameters parameters);

    /**
     * Prepares the parameters and captures a picture with
     * {@link Camera#takePicture(android.hardware.Camera.ShutterCallback, android.hardware.Camera.PictureCallback, android.hardware.Camera.PictureCallback, android.hardware.Camera.PictureCallback)}
     * .
     * 
     * @return True, the capture has started.
     */
    boolean startCapture();
    
    /**
     * To judge whether the current mode is taking pictures.
     */
    boolean isCapturing();
    
    /**
     * Called after the picture is taken.
     */
    boolean stopCapture();

    /**
     * Preview callback.
     */
    Camera.PreviewCallback getPreviewCallback();

    /**
     * This method is execute when {@link Camera#autoFocus(android.hardware.Camera.AutoFocusCallback)}
     * .
     */
    Camera.AutoFocusCallback getAutoFocusCallback();

    /**
     * Get current mode state.
     */
    CameraModel.Mode getMode();

    /**
     * Pre-release the object that may be instantiated.
     */
    void release();
    
    /**
     * Get the maximum number of detected faces.
     * @return Exporting to the application layer.
     */
    int getMaxNumDetectedFaces();
    
    /**
     * Enable face detection or not?
     */
    boolean isEnableFaceDetection();
}
