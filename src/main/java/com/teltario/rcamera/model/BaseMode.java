/*
 * Abstract base for camera modes. The constructor builds the six camera callbacks through
 * overridable factory methods. Each callback wraps this mode and the model, so camera events reach
 * the model's CameraCallbacks. The public IMode methods pass parameter work to abstract on* hooks,
 * which return whether the Camera.Parameters changed. startCapture adds rotation and GPS data,
 * writes the parameters, calls takePicture and raises the capturing flag. Subclasses clear that
 * flag through setCaptureing when the capture ends.
 */
package com.teltario.rcamera.model;

import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.location.Location;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.Log;

import com.teltario.rcamera.CameraOrientationEventListener;
import com.teltario.rcamera.UserSettings;
import com.teltario.rcamera.model.CameraModel.Mode;
import com.teltario.rcamera.view.FlashButton.FlashState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

abstract class BaseMode implements IMode {
    
    private static String TAG = "RCamera-BaseMode";
    
    /**
     * Invoked when the shutter fires.
     */
    protected Camera.ShutterCallback mShutterCallback = null;
    
    /**
     * When capture a picture, we will get the origin data, if you do not know
     * RAW, please google.
     * 
     */
    protected Camera.PictureCallback mRawCallback = null;
    
    /**
     * This PictureCallback is invoked after a photo is taken.
     */
    protected Camera.PictureCallback mPostviewCallback = null;
    
    /**
     * Just as rawPictureCallback, but with jpegPictureCallback.
     */
    protected Camera.PictureCallback mJpegCallback = null;
    
    /**
     * Invoked as a preview frame is displayed.
     */
    protected PreviewCallback mPreviewCallback = null;
    
    /**
     * Invoked when auto focus completes.
     */
    protected Camera.AutoFocusCallback mAutoFocusCallback = null;

    /**
     * To describe whether a picture is being captured.
     */
    protected boolean mIsCapturing = false;
    
    /**
     * Set to null by release(). Every method that reads it, and every callback created from it,
     * needs a model that has not been released.
     */
    protected CameraModel mModel;
    
    protected final Mode mMode;

    protected CameraOrientationEventListener mCameraOrientationEventListener;

    /**
     * Both formats are static and shared by every mode. A name is "P_" followed by an eight-digit
     * date, an underscore and a six-digit time, then the extension.
     */
    private static SimpleDateFormat mImageDateFormat = new SimpleDateFormat(
            "'P_'yyyyMMdd'_'HHmmss", Locale.getDefault());

    private static SimpleDateFormat mVideoDateFormat = new SimpleDateFormat(
            "'V_'yyyyMMdd'_'HHmmss", Locale.getDefault());
    
    /**
     * Stays 0 until setupUserSettings reads the camera's limit.
     */
    protected int mMaxNumDetectedFaces = 0;

    public BaseMode(Mode mode, CameraModel cameraModel, CameraOrientationEventListener listener) {
        mMode = mode;
        mModel = cameraModel;
        mCameraOrientationEventListener = listener;
        // This runs from the base constructor, before any subclass constructor body. An overridden
        // create* method therefore sees subclass instance fields still at their default values.
        inti();
    }
    
    private void inti() {
        onInitCallbacks();
    }

    /**
     * Creates the callbacks; called from the constructor.
     */
    protected void onInitCallbacks() {
        // Each callback is created once per mode instance and reused for every capture.
        mShutterCallback = createShutterCallback();
        mRawCallback = createRawCallback();
        mPostviewCallback = createPostviewCallback();
        mJpegCallback = createJpegCallback();
        mPreviewCallback = createPreviewCallback();
        mAutoFocusCallback = createAutoFocusCallback();
    }
    
    @Override
    public boolean initMode(UserSettings userSettings, Camera.Parameters parameters) {
        return onInitModeParameter(userSettings, parameters);
    }

    @Override
    public boolean setupUserSettings(UserSettings userSettings, Camera.Parameters parameters) {
        
        // The camera's face-detection limit is stored on every settings setup, before the mode's
        // own hook runs.
        mMaxNumDetectedFaces = parameters.getMaxNumDetectedFaces();
        
        return onSetupUserParameter(userSettings, parameters);
    }
    
    protected abstract boolean onInitModeParameter(UserSettings userSettings, Camera.Parameters parameters);
    
    protected abstract boolean onSetupUserParameter(UserSettings userSettings, Camera.Parameters parameters);

    @Override
    public boolean onSetFlashMode(FlashState flash, Camera.Parameters parameters) {

        // if parameters are null, we will not allow using them.
        if (parameters == null || flash == null || parameters.getSupportedFlashModes() == null) {
            // With missing parameters, a null state or no supported flash modes, nothing is
            // touched and no change is reported.
            return false;
        }
        
        boolean changed = false;
        
        // getFlashMode() can be null. In that case each branch below treats the mode as needing to
        // be set.
        String flashModeValue = parameters.getFlashMode();
        
        switch (flash) {
            case FLASH_OFF:
                // The comparison ignores case, so a current value that differs only in letter case
                // counts as unchanged.
                if (flashModeValue == null || !flashModeValue.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_OFF)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    changed = true;
                }
                break;
                
            case FLASH_ON:
                if (flashModeValue == null || !flashModeValue.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_ON)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    changed = true;
                }
                break;
                
            case FLASH_AUTO:
                if (flashModeValue == null || !flashModeValue.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_AUTO)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    changed = true;
                }
                break;
                
            case FLASH_TORCH:
                if (flashModeValue == null || !flashModeValue.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_TORCH)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    changed = true;
                }
                break;

            default:
                // Any other FlashState value reports a change without writing a flash mode.
                changed = true;
                break;
        }
        
        if (changed) {
            Log.v(TAG, "automode, setFlash=" + flash);
        }
        
        return changed;
    }

    @Override
    public boolean setPictureSize(UserSettings userSettings, Parameters parameters, int width,
            int height) {
        return onSetPictureSizeParameter(userSettings, parameters, width, height);
    }

    protected abstract boolean onSetPictureSizeParameter(UserSettings userSettings, Parameters parameters, int width, int height);
    
    @Override
    public boolean setVideoProfile(UserSettings userSettings, Parameters parameters,
            CamcorderProfile videoProfile) {
        return onSetVideoProfile(userSettings, parameters, videoProfile);
    }
    
    protected abstract boolean onSetVideoProfile(UserSettings userSettings, Parameters parameters, CamcorderProfile videoProfile);

    @Override
    public boolean updatePictureSize(UserSettings userSettings, Parameters parameters) {
        return onUpdatePictureSizeParameter(userSettings, parameters);
    }
    
    protected abstract boolean onUpdatePictureSizeParameter(UserSettings userSettings, Parameters parameters);

    @Override
    public boolean updatePreviewSize(UserSettings userSettings, Parameters parameters) {
        return onUpdatePreviewSizeParameter(userSettings, parameters);
    }

    protected abstract boolean onUpdatePreviewSizeParameter(UserSettings userSettings, Parameters parameters);

    @Override
    public boolean setupParameters(UserSettings userSettings, Parameters parameters) {
        return onSetupParameters(userSettings, parameters);
    }

    protected abstract boolean onSetupParameters(UserSettings userSettings, Parameters parameters);

    protected Camera.ShutterCallback createShutterCallback() {
        return new BaseShutterCallback(this, mModel);
    }

    protected Camera.PictureCallback createRawCallback() {
        return new BaseRawCallback(this, mModel);
    }

    protected Camera.PictureCallback createPostviewCallback() {
        return new BasePostviewCallback(this, mModel);
    }

    protected Camera.PictureCallback createJpegCallback() {
        return new BaseJpegCallback(this, mModel);
    }

    protected Camera.PreviewCallback createPreviewCallback() {
        return new BasePreviewCallback(this, mModel);
    }

    protected Camera.AutoFocusCallback createAutoFocusCallback() {
        return new BaseAutoFocusCallback(this, mModel);
    }

    @Override
    public PreviewCallback getPreviewCallback() {
        return mPreviewCallback;
    }

    @Override
    public AutoFocusCallback getAutoFocusCallback() {
        return mAutoFocusCallback;
    }

    @Override
    public void release() {
        // Drops the references to the listener and the model. After this, startCapture and
        // beforeTakePicture must not be called.
        mCameraOrientationEventListener = null;
        mModel = null;
    }

    protected void beforeTakePicture(Parameters parameters) {

        // The capture orientation is written on every shot, so the JPEG orientation follows the
        // device's current orientation.
        parameters.setRotation(mModel.getCurrentCaptureOrientation());

        Location location = mModel.getLocation();
        
        if (location != null) {
            parameters.setGpsAltitude(location.getAltitude());
            parameters.setGpsLatitude(location.getLatitude());
            parameters.setGpsLongitude(location.getLongitude());
            // Location times are in milliseconds and the GPS timestamp is in seconds. For example,
            // 1500000 ms becomes 1500.
            parameters.setGpsTimestamp(location.getTime() / 1000L);
            parameters.setGpsProcessingMethod(location.getProvider());
        } else {
            // Without a location, earlier GPS fields are removed so a previous position is not
            // written into this picture.
            parameters.removeGpsData();
        }
    }

    @Override
    public boolean startCapture() {
        
        Camera.Parameters parameters = mModel.getParameters();

        beforeTakePicture(parameters);

        // Parameters must be written before takePicture so that the rotation and GPS values apply
        // to this shot.
        mModel.setParameters(parameters);
        
        mModel.takePicture(mShutterCallback, mRawCallback, mPostviewCallback, mJpegCallback);
        
        // The flag is raised after takePicture returns. A subclass callback clears it, as
        // AutoJpegCallback does when the JPEG has been handled.
        mIsCapturing = true;
        
        return mIsCapturing;
    }

    @Override
    public boolean isCapturing() {
        return mIsCapturing;
    }

    protected void setCaptureing(boolean capturing) {
        mIsCapturing = capturing;
    }

    @Override
    public boolean stopCapture() {
        // The base implementation has nothing to stop and always reports success.
        return true;
    }
    
    @Override
    public Mode getMode() {
        return mMode;
    }
    
    protected String generateImageFileName() {
        StringBuilder fileName = new StringBuilder(mImageDateFormat.format(new Date()));
        fileName.append(".jpg");
        return fileName.toString();
    }

    protected String generateVideoFileName(CamcorderProfile profile) {
        StringBuilder fileName = new StringBuilder(mVideoDateFormat.format(new Date()));
        // Only MPEG_4 output gets ".mp4". Every other output format is named ".3gp".
        switch (profile.fileFormat) {
            case MediaRecorder.OutputFormat.MPEG_4:
                fileName.append(".mp4");
                break;
                
            default:
                fileName.append(".3gp");
                break;
        }
        return fileName.toString();
    }

    @Override
    public int getMaxNumDetectedFaces() {
        return mMaxNumDetectedFaces;
    }

    @Override
    public boolean isEnableFaceDetection() {
        // Face detection is on for every mode unless a subclass overrides this.
        return true;
    }
}
