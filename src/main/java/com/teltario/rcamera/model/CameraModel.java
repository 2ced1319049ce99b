/*
 * Wraps one legacy android.hardware.Camera device and the state around it: the open camera id, a
 * cached Camera.Parameters, the active capture-mode object, flash choices, focus and face
 * detection. Callers open a camera, then call setMode to build an IMode for AUTO or VIDEO; that
 * call configures the parameters and starts preview. Capture, focus and flash are then driven
 * through this class. Parameter changes go through the cached mParameters object, which is edited
 * in place and pushed to the hardware. Changes of camera, mode, sizes, video profile, capture
 * state and flash are reported to the registered CameraStatusChangedListener list. The class is
 * also the camera's face-detection and autofocus callback, and it turns detected faces into
 * throttled focus requests.
 */
package com.teltario.rcamera.model;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.location.Location;
import android.media.CamcorderProfile;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import com.teltario.rcamera.CameraCustomizeFeature;
import com.teltario.rcamera.CameraOrientationEventListener;
import com.teltario.rcamera.UserSettings;
import com.teltario.rcamera.Utility;
import com.teltario.rcamera.view.FlashButton;
import com.teltario.rcamera.view.FlashButton.FlashState;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered on the camera as its face-detection listener in prepareFaceDetection and as its
 * autofocus callback in the startAutoFocus methods, so the two callback methods below run for the
 * open camera.
 */
public class CameraModel implements Camera.FaceDetectionListener, android.hardware.Camera.AutoFocusCallback {

    public static final String TAG = "RCamera-CameraModel";
    public static final int INVALID_CAMERA_ID = -1;
    /**
     * Used as the modulus in switchCamera, so switching alternates between ids 0 and 1 whatever
     * getNumberOfCameras reports.
     */
    public static final int VALID_MAX_CAMERA_COUNT = 2; // currently support back, front case only.
    
    /**
     * Filled by notifyPictureSizeChanged from the parameters read at that moment; null until then.
     */
    public List<Size> listSupportedPictures;
    public List<Size> listSupportedPreviews;
    /**
     * One row per supported picture size, followed by one row per supported preview size: column 0
     * holds width*height*3/2 and columns 1 and 2 hold width and height. Rebuilt by
     * notifyPictureSizeChanged.
     */
    public int[][] sizeData;

    private final UserSettings mUserSettings;

    /**
     * Read once in the constructor; openCamera() tries ids from 0 up to this count minus one.
     */
    private int mNumberOfCameras = 0;
    /**
     * INVALID_CAMERA_ID whenever no camera is open; it is set only after a successful open.
     */
    private int mCameraId = CameraModel.INVALID_CAMERA_ID;
    private Camera mCamera;
    private Camera.CameraInfo mCameraInfo;
    /**
     * Cache shared by getParameters, claimParameters and setParameters. Many methods edit this
     * very object and then push it, so it must mirror what was last sent to the hardware.
     * closeCamera clears it.
     */
    private Camera.Parameters mParameters;
    private ZoomController mZoomController;
    private CameraOrientationEventListener mCameraOrientationEventListener;
    /**
     * True only between a successful startFaceDetection and stopFaceDetection; it keeps detection
     * from being started twice.
     */
    private boolean mIsFaceDetectionStarted = false;

    private ArrayList<CameraStatusChangedListener> mCameraStatusChangedListenerList = new ArrayList<CameraStatusChangedListener>();
    private Handler mHandler;
    private Location mCurrentLocation;

    public static enum Mode {
        AUTO,
        VIDEO,                      
    }
    
    /**
     * Null until the first setMode call.
     */
    private Mode mCurrentMode;
    /**
     * Created by setMode. Most capture, size, flash and focus methods dereference it, so setMode
     * must run before them.
     */
    private IMode mModeImpl;
    private final List<Mode> mSupportedModeList;
    private int mAvailablePreviewWindowWidth;
    private int mAvailablePreviewWindowHeight;
    /**
     * Flash states the flash button cycles through, in this order; null when the camera reports no
     * flash modes. Rebuilt by initialiseActiveFlashList on each setMode.
     */
    protected ArrayList<FlashButton.FlashState> mActiveFlashList = null;

    /**
     * Both flags are cleared by stopPreview. mIsFocusing is set while an autoFocus request is
     * outstanding and cleared in onAutoFocus.
     */
    protected boolean mIsPreviewing = false;
    protected boolean mIsFocusing = false;

    /**
     * Rectangle in the camera's -1000..1000 area space that spans the middle 500 of 2000 units on
     * each axis; used as the default focus area.
     */
    protected static Rect sCAFRect = new Rect(-250, -250, 250, 250);
    /**
     * Shared single-entry focus list. The focus methods compare against this exact instance by
     * reference to tell a default request from a face or touch area.
     */
    public static ArrayList<Area> sCAFArea = new ArrayList<Area>(1);

    static {
        sCAFArea.add(0, new Camera.Area(sCAFRect, 1));
    }
    /**
     * Largest qualifying face from the last getFocusFaceArea call, or null.
     */
    private FeatureBaseController.Area mFaceRectArea = null;
    /**
     * One reusable Area whose rect is overwritten in place with each new face target; its initial
     * empty Rect has its centre at (0,0).
     */
    private ArrayList<Camera.Area> mFocusArea;

    private CameraCallbacks mCameraCallbacks;
    /**
     * Milliseconds after a face-driven focus attempt during which further face results only update
     * the callbacks and start no new focus.
     */
    private final int mFaceDetectIntervalAllowance = 1000;

    /**
     * Time of the last face-driven focus attempt; -1 means there has been none yet.
     */
    private long mFaceDetectFoundTime = -1;
    /**
     * Index, into the last faces array, of the face chosen for focus; -1 when there is none.
     */
    private int mActiveFaceIndex = -1;
    /**
     * Last faces delivered by onFaceDetection; cleared when detection stops.
     */
    private Camera.Face[] mFaceList = null;

    /**
     * Set by switchCamera so that the next picture-size notification in VIDEO mode also rebuilds
     * sizeData; cleared there.
     */
    public boolean isSwitchCamera = false;
    private int mDisplayWidth = 0;
    private int mDisplayHeight = 0;
    private float mDisplayDensity = 1.0f;

    public String mBurstBucketId = null;

    public Mode mLastCaptureCameraMode = Mode.AUTO;
    /**
     * Neither intent flag is assigned anywhere in this class, so both getters return false.
     */
    private boolean mIsVideoCaptureIntentMode = false;
    private boolean mIsImageCaptureIntentMode = false;


    /**
     * Counts the cameras, registers both modes and builds the user settings and zoom controller;
     * no camera is opened here.
     */
    public CameraModel(Context context, CameraOrientationEventListener orientationEventListener) {
        mCameraOrientationEventListener = orientationEventListener;
        mNumberOfCameras = Camera.getNumberOfCameras();
        mSupportedModeList = new ArrayList<Mode>();

        mSupportedModeList.add(Mode.AUTO);
        mSupportedModeList.add(Mode.VIDEO);

        mUserSettings = new UserSettings(context);
        mZoomController = new ZoomController(this);

        mFocusArea = new ArrayList<Area>();
        // The single focus Area starts with an empty rect of weight 1; getFocusFaceArea later
        // overwrites its rect.
        mFocusArea.add(new Area(new Rect(), 1));
    }

    /**
     * Drops the handler, listeners, callbacks and mode implementation. It does not release the
     * Camera; only closeCamera does that.
     */
    public void release() {
        mHandler = null;
        mCameraStatusChangedListenerList.clear();
        mCameraCallbacks = null;
        mCameraOrientationEventListener = null;
        if (mModeImpl != null) {
            mModeImpl.release();
        }
        mModeImpl = null;
    }


    /**
     * Open the first camera that can be opened, trying ids in ascending order.
     * @return the camera id, return INVALID_CAMERA_ID if failed.
     */
    public int openCamera() {
        // Stops at the first id that opens. If every attempt fails, mCameraId keeps its earlier
        // value, which is INVALID_CAMERA_ID after construction or closeCamera.
        for (int index = 0; index < mNumberOfCameras; index++) {
            if (openCamera(index)) {
                break;
            }
        }

        return mCameraId;
    }

    /**
     * Open the camera by id.
     * @return true if the action was success.
     */
    public boolean openCamera(int cameraId) {
        try {

            // A failure to open surfaces as a RuntimeException from Camera.open in the fallback
            // path; it is caught here and reported as false.
            mCamera = openLegacyCamera(cameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "Camera " + cameraId + " is in use.");
            e.printStackTrace();
            return false;
        }
        // State changes only after the open succeeds, so a failed call leaves the previous id and
        // info in place.
        mCameraId = cameraId;
        mCameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, mCameraInfo);
            // Listeners are told only after mCameraInfo is filled, so they can already query
            // facing and orientation.
            notifyCameraOpened(mCameraId);
        return true;
    }

    /**
     * Looks up Camera.openLegacy(int, int) by reflection and calls it with the id and the version
     * in the argument. If the lookup or the call throws anything, it falls back to
     * Camera.open(id). Exceptions from Camera.open are not caught here and reach the caller.
     */
    private static Camera openLegacyCamera(int id) {

        Camera mCamera;

        // Start time for the two timing log lines.
        long t = System.currentTimeMillis();
        try {
            Class<?> cls = Class.forName("android.hardware.Camera");
            Method method = cls.getMethod("openLegacy", int.class, int.class);
            mCamera = (Camera) method.invoke(
                    null, id, 0x100 /* Camera.CAMERA_HAL_API_VERSION_1_0 */);
            Log.i(TAG, "holder, openCamera openLegacy BSP time spent:" + (System.currentTimeMillis() - t));
        } catch (Exception e) {
            Log.v(TAG, "openLegacy failed due to " + e.getMessage() + ", using open instead");
            mCamera = Camera.open(id);
            Log.i(TAG, "holder, openCamera open BSP time spent:" + (System.currentTimeMillis() - t));
        }
        return mCamera;
    }

    //parse only camera1 cam parameter.
    private void parseCameraParameter(Camera.Parameters param) {
        // Zoom stats come first. The flash list depends on mCurrentMode, so setMode assigns the
        // new mode before calling this.
        mZoomController.updateZoomStats(param);
        initialiseActiveFlashList(param);
    }

    /**
     * Builds mActiveFlashList from the supported flash modes. The list is null when the camera
     * reports none, holds only OFF when FLASH_MODE_ON is missing, holds OFF and ON in VIDEO, and
     * holds OFF, AUTO and ON otherwise. This order is the order onFlashButtonToggled cycles
     * through.
     */
    public void initialiseActiveFlashList(Camera.Parameters param) {
        List<String> camFlashList = param.getSupportedFlashModes();
        if (camFlashList == null) {
            mActiveFlashList = null;
            return;
        } else {
            mActiveFlashList = new ArrayList<FlashState>();
            if (!camFlashList.contains(Camera.Parameters.FLASH_MODE_ON)) {
                mActiveFlashList.add(FlashButton.FlashState.FLASH_OFF);
                return;
            } else {
                if (mCurrentMode == Mode.VIDEO) {
                    mActiveFlashList.add(FlashButton.FlashState.FLASH_OFF);
                    mActiveFlashList.add(FlashButton.FlashState.FLASH_ON);
                } else {
                    mActiveFlashList.add(FlashButton.FlashState.FLASH_OFF);
                    mActiveFlashList.add(FlashButton.FlashState.FLASH_AUTO);
                    mActiveFlashList.add(FlashButton.FlashState.FLASH_ON);
                }
            }
        }
    }

    private void onPreviewSizeChanged(Camera.Parameters param) {
        // Re-calculate zoom status according to the camera param
        mZoomController.updateZoomStats(param);
    }

    // callback notifier
    private void notifyCameraOpened(int newCameraId) {
        // Listeners run synchronously, in registration order, on the calling thread.
        for (CameraStatusChangedListener listener : mCameraStatusChangedListenerList) {
            listener.onCameraOpened(newCameraId);
        }
    }

    // callback notifier
    private void notifyCameraClosed(int oldCameraId) {
        for (CameraStatusChangedListener listener : mCameraStatusChangedListenerList) {
            listener.onCameraClosed(oldCameraId);
        }
    }

    // callback notifier
    private void notifyCameraSwitched(int oldCameraId, int newCameraId) {
        for (CameraStatusChangedListener listener : mCameraStatusChangedListenerList) {
            listener.onCameraSwitched(oldCameraId, newCameraId);
        }
    }

    // callback notifier
    private void notifyModeChanged(Mode oldMode, Mode newMode) {
        for (CameraStatusChangedListener listener : mCameraStatusChangedListenerList) {
            listener.onModeChanged(oldMode, newMode);
        }
    }

    // callback notifier
    private void notifyPictureSizeChanged(int oldWidth, int oldHeight, int newWidth,
                                          int newHeight) {
        for (CameraStatusChangedListener listener : mCameraStatusChangedListenerList) {
            listener.onPictureSizeChanged(oldWidth, oldHeight, newWidth, newHeight);
        }
        // The size table is rebuilt on every picture-size change in AUTO mode, but in VIDEO only
        // on the first change after a camera switch.
        if ( (mCurrentMode == Mode.VIDEO && CameraModel.this.isSwitchCamera) || mCurrentMode == Mode.AUTO) {
            // Collect buffer size, width and height of every supported picture and preview size
            CameraModel.this.isSwitchCamera = false;
            // Fresh parameters are read from the hardware, since the supported lists differ per
            // camera.
            Camera.Parameters params = claimParameters();

            listSupportedPictures = params.getSupportedPictureSizes();
            listSupportedPreviews = params.getSupportedPreviewSizes();
            int countSize = 0;
            // Example: 4 picture sizes and 3 preview sizes give a table of 7 rows with 3 columns.
            int[] sizeDimensions = {listSupportedPictures.size() + listSupportedPreviews.size() , 3}; // [index][0:size 1:width 2:height]
            sizeData = (int[][]) Array.newInstance(int.class, sizeDimensions);

            for (int i = 0; i < listSupportedPictures.size(); i++) {
                // Integer math, evaluated as (width*height*3)/2: 1920x1080 gives 2073600*3 =
                // 6220800, then /2 = 3110400.
                sizeData[countSize][0] = listSupportedPictures.get(i).width * listSupportedPictures.get(i).height * 3/2;
                sizeData[countSize][1] = listSupportedPictures.get(i).width;
                sizeData[countSize][2] = listSupportedPictures.get(i).height;
                countSize++;
            }

            // countSize continues from the picture rows, so the preview rows follow them with no
            // gap.
            for (int i = 0; i < listSupportedPreviews.size(); i++) {
                sizeData[countSize][0] = listSupportedPreviews.get(i).width * listSupportedPreviews.get(i).height * 3/2;
                sizeData[countSize][1] = listSupportedPreviews.get(i).width;
                sizeData[countSize][2] = listSupportedPreviews.get(i).height;
                countSize++;
            }
        }
    }

    // callback notifier
    private void notifyPreviewSizeChanged(Camera.Parameters param, int oldWidth, int oldHeight, int newWidth, int newHeight) {
        // Zoom stats are updated before listeners are told, so they match the new preview size
        // when listeners react.
        onPreviewSizeChanged(param);
        for (CameraStatusChangedListener listener : mCameraStatusChangedListenerList) {
            listener.onPreviewSizeChanged(oldWidth, oldHeight, newWidth, newHeight);
        }
    }

    // callback notifier
    private void notifyVideoProfileChanged(CamcorderProfile oldProfile, CamcorderProfile newProfile) {
        for (CameraStatusChangedListener listener : mCameraStatusChangedListenerList) {
            listener.onVideoProfileChanged(oldProfile, newProfile);
        }
    }

    // callback notifier
    private void notifyCaptureingChanged(boolean isBegin) {
        for (CameraStatusChangedListener listener : mCameraStatusChangedListenerList) {
            listener.onCaptureingChanged(isBegin);
        }
    }

    /**
     * Close current camera.
     */
    public void closeCamera() {
        // Preview must stop before the hardware is released.
        if (mCamera != null) {
            stopPreview();
            mCamera.release();
        }
        mCamera = null;
        mCameraInfo = null;
        // Listeners receive the id that was open, because mCameraId is reset only afterwards; this
        // runs even when no camera was open.
        notifyCameraClosed(mCameraId);
        mCameraId = INVALID_CAMERA_ID;
        // Dropping the cache makes the next getParameters read from whichever camera is opened
        // next.
        mParameters = null;
    }

    public void switchCamera() {
        int numberOfCameras = getNumberOfCameras();
        // With a single camera this does nothing.
        if (numberOfCameras > 1) {
            CameraModel.this.isSwitchCamera = true;
            int oldCamId = mCameraId;
            // Alternates between 0 and 1: from 0, (0+1)%2 = 1; from 1, (1+1)%2 = 0.
            int newCamId = (oldCamId + 1) % VALID_MAX_CAMERA_COUNT;
            Log.d(TAG, "switchCamera " + oldCamId + " > " + newCamId);
            closeCamera();
            // When the other camera is busy, the current one is opened again and no switch is
            // reported.
            if (!openCamera(newCamId)) {
                openCamera(oldCamId);
                return;
            }
            notifyCameraSwitched(oldCamId, newCamId);
        }
    }

    public boolean isFrontCamera() {
        return mCameraInfo != null && mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public Camera getCurrentCamera() {
        return mCamera;
    }

    public int getCurrentCameraId() {
        return mCameraId;
    }

    public Camera.CameraInfo getCurrentCameraInfo() {
        return mCameraInfo;
    }

    public int getNumberOfCameras() {
        return mNumberOfCameras;
    }

    public void addCameraStatusChangedListener(CameraStatusChangedListener listener) {
        // Duplicates are ignored, so each listener is notified once per event.
        if (!mCameraStatusChangedListenerList.contains(listener)) {
            mCameraStatusChangedListenerList.add(listener);
        }
    }

    public void removeCameraStatusChangedListener(CameraStatusChangedListener listener) {
        if (mCameraStatusChangedListenerList.contains(listener)) {
            mCameraStatusChangedListenerList.remove(listener);
        }
    }

    public void setCameraCallbacks(CameraCallbacks cb) {
        mCameraCallbacks = cb;
    }

    public CameraCallbacks getCameraCallbacks() {
        return mCameraCallbacks;
    }

    public Size getPictureSize() {
        Camera.Parameters param = getParameters();
        // Returns null when the parameters can't be read.
        return (param != null) ? getParameters().getPictureSize() : null;
    }

    /**
     * The mode decides whether the requested size is applied. If it is, the preview size is
     * recomputed and the parameters are pushed once. Picture listeners are then notified, and
     * preview listeners only when the preview size changed. setMode must have run first.
     */
    public void setPictureSize(int width, int height) {
        Log.d(TAG, "setPictureSize " + width + "x" + height);
        Camera.Parameters param = getParameters();
        if (param != null) {
            // Old sizes are captured before the mode edits param, which is the cached object
            // itself.
            Size oldPictureSize = param.getPictureSize();
            Size oldPreviewSize = param.getPreviewSize();
            if (mModeImpl.setPictureSize(mUserSettings, param, width, height)) {
                boolean sizeChange = mModeImpl.updatePreviewSize(mUserSettings, param);
                // param is the same object as mParameters, so the cache stays in step without
                // going through setParameters.
                mCamera.setParameters(param);
                Size newPictureSize = param.getPictureSize();
                Size newPreviewSize = param.getPreviewSize();
                notifyPictureSizeChanged(oldPictureSize.width, oldPictureSize.height, newPictureSize.width, newPictureSize.height);
                if (sizeChange) {
                    notifyPreviewSizeChanged(getParameters(),
                                             oldPreviewSize.width,
                                             oldPreviewSize.height,
                                             newPreviewSize.width,
                                             newPreviewSize.height);
                }
            }
        }
    }

    public Size getPreviewSize() {
        Camera.Parameters param = getParameters();
        return (param != null) ? getParameters().getPreviewSize() : null;
    }

    public void setPreviewSize(int width, int height) {
        Camera.Parameters param = getParameters();
        if (param != null) {
            Size oldSize = param.getPreviewSize();
            // Requesting the current size does nothing: nothing is pushed or notified.
            if (oldSize.width != width || oldSize.height != height) {
                param.setPreviewSize(width, height);
                mCamera.setParameters(param);
                notifyPreviewSizeChanged(getParameters(), oldSize.width, oldSize.height, width, height);
            }
        }
    }

    public void takePicture(ShutterCallback shutter, PictureCallback raw, PictureCallback postview,
                            PictureCallback jpeg) {
        mCamera.takePicture(shutter, raw, postview, jpeg);
    }

    public void setCameraDisplayOrientation(int orientation) {
        mCamera.setDisplayOrientation(orientation);
    }

    /**
     * Simply set the parameter to camera and cache it.
     *
     * @param param cam parameter
     */
    public void setParameters(Camera.Parameters param) {
            // Caches and pushes in one step; callers that edited the object from getParameters
            // pass it back here.
            mParameters = param;
            mCamera.setParameters(param);
    }

    /**
     * Get the cached camera parameter, fetching it from the camera if not cached yet.
     * It could be null if fetching the parameter from the camera failed.
     *
     * BTW, use {@link #claimParameters()} to force refresh the camera parameter.
     * @return camera parameters, return null if failed.
     */
    public Camera.Parameters getParameters() {
        // Reads from the hardware only when nothing is cached. On failure the callbacks are told
        // and null is returned.
        if (mParameters == null) {
            try {
                mParameters = mCamera.getParameters();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "getParam failed", e);
                if (mCameraCallbacks != null) {
                    mCameraCallbacks.onGetParametersFailCallback();
                }
            }
        }
        return mParameters;
    }

    /**
     * Claim the camera parameter, in other words,
     * force refresh camera parameter from the hardware.
     * @return camera parameters, return null if failed.
     * @see {@link #getParameters()}
     */
    public Camera.Parameters claimParameters() {
        // Always rereads. On failure mParameters keeps its previous value, which may be null or
        // stale.
        try {
            mParameters = mCamera.getParameters();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getParam failed", e);
            if (mCameraCallbacks != null) {
                mCameraCallbacks.onGetParametersFailCallback();
            }
        }
        return mParameters;
    }

    /**
     * Set current capture mode.
     * @param mode the new mode defined in {@link Mode}
     */
    public void setMode(Mode mode) {
        Log.d(TAG, "setMode " + mode);
        // Unsupported modes are ignored. Otherwise preview stops and the camera is set up for the
        // new mode in a fixed order: init the mode on fresh parameters, reread them, refresh zoom
        // and the flash list, apply user settings and flash, fit picture and preview sizes, push
        // once if anything changed, notify size changes, then restart preview. Listeners hear of
        // the mode change even when the parameters couldn't be read; in that case preview stays
        // stopped.
        if (mSupportedModeList.contains(mode)) {
            stopPreview();
            Mode oldMode = mCurrentMode;
            mCurrentMode = mode;
            mModeImpl = createModeImpl(mCurrentMode); // update mode impl here, notify using new mode impl
            Camera.Parameters param = claimParameters();
            if (param != null) {
                // The mode may adjust param; it is pushed only when initMode reports a change.
                if (mModeImpl.initMode(mUserSettings, param)) {
                    setParameters(param);
                }
                // get param again.
                param = claimParameters();
                if (param != null) {
                    boolean updated = false;
                    // Runs after mCurrentMode is updated, so the flash list reflects the new mode.
                    parseCameraParameter(param);
                    // Sizes before any mode adjustment, used as the old values in the
                    // notifications.
                    Size oldPictureSize = param.getPictureSize();
                    Size oldPreviewSize = param.getPreviewSize();

                    // Using |= keeps any earlier true, so a single push covers every change.
                    updated |= mModeImpl.setupUserSettings(mUserSettings, param);
                    updated |= mModeImpl.setupParameters(mUserSettings, param);

                    if (CameraCustomizeFeature.isM8()) {
                        // M8 always default = off if switch mode.
                        updated |= mModeImpl.onSetFlashMode(FlashButton.FlashState.FLASH_OFF, param);
                        for (CameraStatusChangedListener listener : mCameraStatusChangedListenerList) {
                            listener.onFlashChanged(FlashState.FLASH_OFF);
                        }
                    } else {
                        // Update flash button
                        updated |= updateFlashState(param);
                    }

                    // Both size updates always run. Their results decide the push and which
                    // notifications fire.
                    boolean pictureSizeChanged = mModeImpl.updatePictureSize(mUserSettings, param);
                    boolean previewSizeChanged = mModeImpl.updatePreviewSize(mUserSettings, param);

                    if (updated || pictureSizeChanged || previewSizeChanged) {
                        setParameters(param);
                        // Rereads so the cache holds the values the hardware accepted.
                        claimParameters();
                    }

                    // These read from param, the object that was pushed, not from the freshly
                    // reread cache.
                    Size newPictureSize = param.getPictureSize();
                    Size newPreviewSize = param.getPreviewSize();
                    // notify the change
                    if (pictureSizeChanged) {
                        notifyPictureSizeChanged(oldPictureSize.width, oldPictureSize.height,
                                                 newPictureSize.width, newPictureSize.height);
                    }
                    if (previewSizeChanged) {
                        notifyPreviewSizeChanged(getParameters(), oldPreviewSize.width, oldPreviewSize.height,
                                                 newPreviewSize.width, newPreviewSize.height);
                    }
                    // Preview restarts only on the path where the parameters were read.
                    startPreview();
                }
            }
            notifyModeChanged(oldMode, mode);
        }
    }

    /**
     * Returns whether onSetFlashMode reported a change to param. The saved flash state is stored
     * as a FlashState ordinal. A saved state that is not in the active list is reset to OFF,
     * announced to listeners and applied. With no flash list, the setting is reset to OFF without
     * notifying anyone, and false is returned.
     */
    private boolean updateFlashState(Camera.Parameters param) {
            FlashButton.FlashState savedFlashState = FlashButton.FlashState.values()[mUserSettings.getFlashState()];
            if(mActiveFlashList != null) {
                if(mActiveFlashList.contains(savedFlashState)) {
                    if (!mModeImpl.onSetFlashMode(savedFlashState, param)) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    mUserSettings.setFlashState(FlashButton.FlashState.FLASH_OFF.ordinal());
                    for (CameraStatusChangedListener listener : mCameraStatusChangedListenerList) {
                        listener.onFlashChanged(FlashState.FLASH_OFF);
                    }
                    if (!mModeImpl.onSetFlashMode(FlashButton.FlashState.FLASH_OFF, param)) {
                        return false;
                    } else {
                        return true;
                    }
                }
            }else {
                mUserSettings.setFlashState(FlashButton.FlashState.FLASH_OFF.ordinal());
                return false;
            }
    }

    /**
     * Each mode gets this model and the orientation listener. Only AUTO and VIDEO have
     * implementations; any other value throws.
     */
    private IMode createModeImpl(Mode mode) {
        BaseMode modeImpl;
        switch (mode) {
            case AUTO:
                modeImpl = new AutoMode(mode, this, mCameraOrientationEventListener);
                break;
            case VIDEO:
                modeImpl = new VideoMode(mode, this, mCameraOrientationEventListener);
                break;
            default:
                throw new UnsupportedOperationException("Can not create mode implementation : " + mode);
        }
        return modeImpl;
    }

    /**
     * Applies the flash state for the coming capture and pushes it before the mode starts.
     * Listeners hear of the capture only when the mode reports success. Parameters must be
     * readable and setMode must have run.
     */
    public boolean startCapture() {
        Log.d(TAG, "startCapture");
        Camera.Parameters param = getParameters();
        prepareFlashState(param);
        setParameters(param);

        boolean ret = mModeImpl.startCapture();
        if (ret) {
            notifyCaptureingChanged(true);
        }
        return ret;
    }

    public boolean isCapturing() {
      // False before any mode exists.
      return (mModeImpl != null) ? mModeImpl.isCapturing() : false;
    }

    public boolean stopCapture() {
        Log.d(TAG, "stopCapture");
        boolean ret = mModeImpl.stopCapture();
        if (ret) {
            notifyCaptureingChanged(false);
        }
        return ret;
    }

    public Mode getCurrentMode() {
        return mCurrentMode;
    }
    
    public List<Mode> getSupportedModes() {
        return mSupportedModeList;
    }

    public UserSettings getUserSettings() {
        return mUserSettings;
    }

    public ArrayList<FlashButton.FlashState> getSupportedFlashList(){
        return mActiveFlashList;
    }

    /**
     * Get all supported picture sizes of current hardware.
     * @return null if failed
     */
    public List<Size> getSupportedPictureSizes() {
        Camera.Parameters param = getParameters();
        return (param != null) ? getParameters().getSupportedPictureSizes() : null;
    }

    /**
     * Lists 1080p, 720p and 480p, in that order, for those the device has. It falls back to
     * QUALITY_HIGH only when none of the three exist, and may return an empty list.
     */
    public List<CamcorderProfile> getSupportedVideoProfiles() {
        List<CamcorderProfile> list = new ArrayList<CamcorderProfile>();

        if (CamcorderProfile.hasProfile(mCameraId, CamcorderProfile.QUALITY_1080P)) {
            list.add(CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_1080P));
        }

        if (CamcorderProfile.hasProfile(mCameraId, CamcorderProfile.QUALITY_720P)) {
            list.add(CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_720P));
        }

        if (CamcorderProfile.hasProfile(mCameraId, CamcorderProfile.QUALITY_480P)) {
            list.add(CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_480P));
        }

        if (list.size() == 0) {
            if (CamcorderProfile.hasProfile(mCameraId, CamcorderProfile.QUALITY_HIGH)) {
                list.add(CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_HIGH));
            }
        }
        return list;
    }

    /**
     * Get video profile provided by current hardware, <b>the default one will be return
     * if current used has not been set yet</b>.
     * @return null if failed
     * @see {@link android.media.CamcorderProfile}
     */
    public CamcorderProfile getVideoProfile() {
        // With nothing saved, falls back to the first supported profile and saves it for this
        // camera, so later calls return it directly.
        CamcorderProfile profile = mUserSettings.getVideoProfile(mCameraId);
        if (profile == null) {
            List<CamcorderProfile> profileList = getSupportedVideoProfiles();
            if (profileList.size() > 0) {
                profile = profileList.get(0);
                mUserSettings.setVideoProfile(mCameraId, profile);
            } else {
                profile = null;
            }
        }
                return profile;
    }
    
    public void setVideoProfile(CamcorderProfile profile) {
        Camera.Parameters param = getParameters();
        if (param != null) {
            Size oldSize = param.getPreviewSize();

            // Reading the old profile may itself store a default profile when none was saved.
            // Parameters are pushed only when the preview size changed. Listeners hear of the
            // profile change before the preview-size change.
            CamcorderProfile oldProfile = getVideoProfile();
            if (mModeImpl.setVideoProfile(mUserSettings, param, profile)) {
                // Update preview size according to video profile.
                boolean sizeChanged = mModeImpl.updatePreviewSize(mUserSettings, param);
                if (sizeChanged) {
                    mCamera.setParameters(param);
                }
                notifyVideoProfileChanged(oldProfile, profile);

                Size newSize = param.getPreviewSize();
                if (sizeChanged) {
                    notifyPreviewSizeChanged(getParameters(), oldSize.width, oldSize.height, newSize.width, newSize.height);
                }
            }
        }
    }

    /**
     * Only stored here; other components read the values back through the getters.
     */
    public void setAvailablePreviewWindowSize(int width, int height) {
        Log.d(TAG, "setAvailablePreviewWindowSize " + width + "," + height);
        mAvailablePreviewWindowWidth = width;
        mAvailablePreviewWindowHeight = height;
    }

    public int getAvailablePreviewWindowWidth() {
        return mAvailablePreviewWindowWidth;
    }

    public int getAvailablePreviewWindowHeight() {
        return mAvailablePreviewWindowHeight;
    }

    /**
     * Set camera preview holder.
     * @param holder Surface holder for the preview
     * @throws IOException
     */
    public void setPreviewDisplay(SurfaceHolder holder) throws IOException {
        // Needs an open camera.
        mCamera.setPreviewDisplay(holder);
    }

    /**
     * Start preview, see {@link android.hardware.Camera#startPreview()}.
     */
    public void startPreview() {
        // Sets the mode's preview callback before starting. If starting throws, preview is marked
        // off and face detection is not attempted.
        try {
            // Set photo preview callback
            mCamera.setPreviewCallback(mModeImpl.getPreviewCallback());
            mCamera.startPreview();
            mIsPreviewing = true;
        } catch (RuntimeException e) {
            mIsPreviewing = false;
            return;
        }

        // Start run face detection if preview done.
        prepareFaceDetection();
    }
    
    /**
     * Stop preview, see {@link android.hardware.Camera#stopPreview()}.
     */
    public void stopPreview() {
        // Flags are cleared first, so face callbacks arriving during shutdown are ignored by
        // startAndroidFaceFocus. Face detection stops before the preview, and the preview callback
        // is removed last. Needs an open camera.
        mIsFocusing = false;
        mIsPreviewing = false;
        stopFaceDetection();
        mCamera.stopPreview();
        mCamera.setPreviewCallback(null);
    }

    /**
     * Starts detection only when the mode supports and enables it and it isn't already running. On
     * failure the listener is unregistered and the flag stays false.
     */
    private void prepareFaceDetection() {
        if (mModeImpl.getMaxNumDetectedFaces() > 0
            && mModeImpl.isEnableFaceDetection()
            && !mIsFaceDetectionStarted) {
            // start face detection.
            mCamera.setFaceDetectionListener(this);
            try {
                mCamera.startFaceDetection();
            } catch (Exception e) {
                Log.d(TAG, "prepareFaceDetection startFaceDetection failed. " + e);
                mCamera.setFaceDetectionListener(null);
                mIsFaceDetectionStarted = false;
                return;
            }
            mIsFaceDetectionStarted = true;
        }
    }

    /**
     * Unregisters the listener before stopping. Even if stopFaceDetection throws, the state is
     * reset, and the callbacks receive null faces with index -1 to report that no faces remain.
     */
    private void stopFaceDetection() {
        if (mIsFaceDetectionStarted) {
            // stop face detection first.
            mCamera.setFaceDetectionListener(null);
            try {
                mCamera.stopFaceDetection();
            } catch (Exception e) {
                Log.d(TAG, "stopFaceDetection failed. " + e);
            }
            mIsFaceDetectionStarted = false;
            mFaceList = null;

            if (mCameraCallbacks != null) {
                mCameraCallbacks.onFaceFocusCallback(null, -1);
            }
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        mIsFocusing = false; // ready for the next focus request.
        if (mCameraCallbacks != null) {
            // The focus result is reported first, then the faces from the last detection with the
            // chosen index.
            mCameraCallbacks.onAutoFocusCallback(success, camera);
            mCameraCallbacks.onFaceFocusCallback(mFaceList, mActiveFaceIndex);
        }
    }

    @Override
    public void onFaceDetection(Camera.Face[] faces, Camera camera) {
        // Faces are kept for isFaceDetecting and onAutoFocus before any focus is considered.
        mFaceList = faces;
        startAndroidFaceFocus(faces);
    }
    
    /**
     * Checks in order: no preview, a focus already running, capturing, and a mode other than AUTO
     * each stop here. Only the focus-running case reports the faces, with index -1. Otherwise a
     * new face focus is tried at most once per mFaceDetectIntervalAllowance.
     */
    private void startAndroidFaceFocus(Camera.Face[] faces) {
        if (!mIsPreviewing) {
            Log.v(TAG, "startAndroidFaceFocus(), no preview for focus yet.");
        } else if (mIsFocusing) {
            if (mCameraCallbacks != null) {
                mCameraCallbacks.onFaceFocusCallback(faces, -1);
            }
            Log.v(TAG, "startAndroidFaceFocus(), not ready to run new focus yet.");
        } else if (isCapturing()) {
            // no face focus while capturing.
        } else if (mCurrentMode != Mode.AUTO) {
            // face focus only runs in auto mode.
        } else {
            // Facefocus right now need at least 1 sec to delay the autofocus operation.
            long now = System.currentTimeMillis();
            // Example: with the last attempt at 5000 ms and now 5800, the gap is 800 <= 1000, so
            // the faces are only reported. At 6100 the gap is 1100, and a new focus is tried.
            if (mFaceDetectFoundTime >= 0 && (now - mFaceDetectFoundTime) <= mFaceDetectIntervalAllowance) {
                if (mCameraCallbacks != null) {
                    mCameraCallbacks.onFaceFocusCallback(faces, mActiveFaceIndex);
                }
            } else {
                // The timestamp updates even if no usable face is found, so the next attempt waits
                // out the interval again.
                mFaceDetectFoundTime = now;
                // Get the target face
                ArrayList<Area> focusArea = getFocusFaceArea(faces);

                // Start auto focus operation
                if (focusArea != null && focusArea.size() > 0) {
                    // Autofocus is requested only in AUTO focus mode; in continuous mode the area
                    // is just applied. Both paths force the flash off for face focus.
                    if (isAutoFocusMode()) {
                        startAutoFocus(focusArea, true);
                    } else if (isContinuousAutoFocusMode()) {
                        startContinuousAutoFocus(focusArea, true);
                    }
                    if (mCameraCallbacks != null) {
                        mCameraCallbacks.onFaceFocusCallback(faces, -1);
                    }
                } else {
                    Log.v(TAG, "startAndroidFaceFocus(), no state not to run.");
                    if (mCameraCallbacks != null) {
                        mCameraCallbacks.onFaceFocusCallback(faces, mActiveFaceIndex);
                    }
                }
            }
        }
    }

    /**
     * Picks the widest face that has a rect and a score of at least 50. Returns mFocusArea with
     * its rect replaced by that face, clamped to -1000..1000. Returns null when no face qualifies,
     * or when the new face centre is within 100 units of the previous focus centre on both axes.
     * Also updates mActiveFaceIndex.
     */
    public ArrayList<Area> getFocusFaceArea(Camera.Face[] faces) {
        ArrayList<Area> focusArea = null;
        mFaceRectArea = null;
        if (faces != null && faces.length > 0) { // the biggest face will be selected
            if (mFaceRectArea == null) {
                Camera.Face activeFace = null;
                for (int i = 0, len = faces.length; i < len; i++) {
                    if (faces[i] != null && faces[i].score >= 50 && faces[i].rect != null) {
                        if (activeFace != null) {
                            // Strictly greater, so the first of several equally wide faces wins.
                            if (faces[i].rect.width() > activeFace.rect.width()) {
                                activeFace = faces[i];
                                mActiveFaceIndex = i;
                            }
                        } else {
                            activeFace = faces[i];
                            mActiveFaceIndex = i;
                        }
                    }
                }

                if (activeFace != null) {
                    RectF rect = new RectF(activeFace.rect);
                    mFaceRectArea = new FeatureBaseController.Area(rect);
                } else {
                    // No face passed the score and rect checks.
                    mActiveFaceIndex = -1;
                    return null;
                }
            }

            // Centre of the chosen face. Example: x = -300 and w = 200 give -300 + 100 = -200.
            float faceM_x = mFaceRectArea.x + (mFaceRectArea.w / 2);
            float faceM_y = mFaceRectArea.y + (mFaceRectArea.h / 2);
            // Example: a previous centre of (0,0) and a face centre of (60,-80) are under 100
            // apart on both axes, so no area is returned. A first face near the origin lands here
            // too, since mFocusArea starts with an empty rect.
            if (Math.abs(faceM_x - mFocusArea.get(0).rect.centerX()) < 100
                 && Math.abs(faceM_y - mFocusArea.get(0).rect.centerY()) < 100) {
                Log.e(TAG, "getFocusFaceArea , focusArea too close to last time, return focus");
            } else {
                Rect faceRect = new Rect(mFaceRectArea.x,
                        mFaceRectArea.y,
                        mFaceRectArea.x + mFaceRectArea.w,
                        mFaceRectArea.y + mFaceRectArea.h);
                // Face rects can extend past the valid range; clamping keeps each edge within
                // -1000..1000.
                checkValidArea(faceRect);
                if (mFocusArea != null)
                    mFocusArea.get(0).rect.set(faceRect);
                Log.d(TAG, "getFocusFaceArea , focusArea=" + mFocusArea.get(0).rect.toShortString());
                focusArea = mFocusArea;
            }
        } else {
            mActiveFaceIndex = -1;
        }
        return focusArea;
    }

    /**
     * Each edge is clamped on its own, so a rect lying fully outside collapses onto the border:
     * left 1100 and right 1300 both become 1000.
     */
    private void checkValidArea(Rect rect) {
        rect.left = clamp(rect.left, -1000, 1000);
        rect.right = clamp(rect.right, -1000, 1000);
        rect.top = clamp(rect.top, -1000, 1000);
        rect.bottom = clamp(rect.bottom, -1000, 1000);
    }

    /**
     * Example: clamp(1200, -1000, 1000) = max(min(1200, 1000), -1000) = 1000, and clamp(-1500,
     * -1000, 1000) = -1000.
     */
    public static int clamp(int x, int min, int max) {
        return Math.max(Math.min(x, max), min);
    }

    public boolean isFaceDetecting() {
        // True while the last detection reported at least one face.
        return mFaceList != null && mFaceList.length > 0;
    }

    public ZoomController getZoomController() {
        return mZoomController;
    }

    public void setHandler(Handler h) {
        mHandler = h;
    }

    public Handler getHandler() {
        return mHandler;
    }
    
    /**
     * Get current capture orientation.
     * It is combined with device orientation and camera orientation
     * @return The current capture orientation.
     */
    public int getCurrentCaptureOrientation() {
        return Utility.calculateCameraCaptureOrientation(
                CameraOrientationEventListener.getLastCameraOrientation(),
                getCurrentCameraInfo());
    }

    /**
     * False when no camera is open or the parameters can't be read; the three checks below follow
     * the same rule.
     */
    public boolean isSupportAutoFocus() {
        boolean ret = false;
        if(mCamera != null) {
            Camera.Parameters param = getParameters();
            if(param != null)
                ret = param.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        return ret;
    }

    public boolean isSupportContinuousAutoFocus() {
        boolean ret = false;
        if(mCamera != null) {
            Camera.Parameters param = getParameters();
            if(param != null)
                ret = param.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        return ret;
    }

    /**
     * Checks the current focus mode, not what the camera supports.
     */
    public boolean isAutoFocusMode() {
        boolean ret = false;
        if(mCamera != null) {
            Camera.Parameters param = getParameters();
            if(param != null) {
                String fmode = param.getFocusMode();
                ret = (Camera.Parameters.FOCUS_MODE_AUTO.equals(fmode));
            }
        }
        return ret;
    }

    public boolean isContinuousAutoFocusMode() {
        boolean ret = false;
        if(mCamera != null) {
            Camera.Parameters param = getParameters();
            if(param != null) {
                String fmode = param.getFocusMode();
                ret = (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(fmode));
            }
        }
        return ret;
    }

    public void setFocus(String mode, List<Area> areas) {
        if (mCamera != null) {
            Camera.Parameters param = getParameters();
            if(param != null) {
                param.setFocusMode(mode);
                param.setFocusAreas(areas);
                setParameters(param);
            }
        }
    }
    
    /**
     * Prefers continuous-picture focus when both the hardware and CameraCustomizeFeature allow it,
     * and plain auto focus otherwise; both use the central sCAFArea. Does nothing when neither is
     * supported.
     */
    public void setFocus() {
        if (isSupportContinuousAutoFocus() && CameraCustomizeFeature.isSupportCAF()) {
            setFocus(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, sCAFArea);
        } else if (isSupportAutoFocus()) {
            setFocus(Camera.Parameters.FOCUS_MODE_AUTO, sCAFArea);
        }
    }
    
    /**
     * Skipped without preview or while a focus is running. Otherwise it resets focus to the
     * default area through setFocus and requests autoFocus; the result arrives in onAutoFocus.
     */
    public void startAutoFocus() {
        if(!mIsPreviewing) {
            Log.v(TAG, "startAutoFocus(), no preview for focus yet.");
        } else if (mIsFocusing) {
            Log.v(TAG, "startAutoFocus(), not ready to run new focus yet.");
        } else {
        if (isSupportAutoFocus()) {
                setFocus();
                // Set before the request, so a second trigger is rejected until onAutoFocus clears
                // the flag.
                mIsFocusing = true;
            mCamera.autoFocus(this);
            }
        }
    }

    /**
     * Applies the given areas, or the central default area when areas is null or is the shared
     * sCAFArea instance, together with a flash state. It then pushes the parameters and requests
     * autoFocus only if the current focus mode is AUTO. Flash is off for the default area. For
     * custom areas it is off when forceDisableFlash is set, and the saved flash state otherwise.
     */
    public void startAutoFocus(ArrayList<Area> areas, boolean forceDisableFlash) {
        Camera.Parameters param = getParameters();
        if (mCamera != null && param != null && mModeImpl != null && mCamera != null && isSupportAutoFocus()) {
            FlashButton.FlashState savedFlashState;
            // Reference comparison: a separate list with the same contents as sCAFArea counts as
            // custom.
            if (areas != null && areas != sCAFArea) {
                param.setFocusAreas(areas);
                if (forceDisableFlash) {
                    mModeImpl.onSetFlashMode(FlashButton.FlashState.FLASH_OFF, param);
                } else {
                    savedFlashState = FlashButton.FlashState.values()[mUserSettings.getFlashState()];
                    mModeImpl.onSetFlashMode(savedFlashState, param);
                }
            } else {
                param.setFocusAreas(sCAFArea);
                // Default-area requests always run with the flash off.
                mModeImpl.onSetFlashMode(FlashButton.FlashState.FLASH_OFF, param);
            }
            setParameters(param);

            if (isSupportAutoFocus() && isAutoFocusMode()) {
                mIsFocusing = true;
                mCamera.autoFocus(this);
            }
        }
    }

    /**
     * Same area and flash rules as startAutoFocus, but it only pushes the parameters. No autoFocus
     * request is made, and mIsFocusing is left untouched.
     */
    public void startContinuousAutoFocus(ArrayList<Area> areas, boolean forceDisableFlash) {
        Camera.Parameters param = getParameters();
        if (mCamera != null && param != null && mModeImpl != null && mCamera != null && isSupportContinuousAutoFocus()) {
            FlashState savedFlashState;
            if (areas != null && areas != sCAFArea) {
                param.setFocusAreas(areas);

                if (forceDisableFlash) {
                    mModeImpl.onSetFlashMode(FlashButton.FlashState.FLASH_OFF, param);
                } else {
                    savedFlashState = FlashButton.FlashState.values()[mUserSettings.getFlashState()];
                    mModeImpl.onSetFlashMode(savedFlashState, param);
                }
            } else {
                param.setFocusAreas(sCAFArea);
                mModeImpl.onSetFlashMode(FlashButton.FlashState.FLASH_OFF, param);
            }

            setParameters(param);
        }
    }

    public boolean isFocusing() {
        return mIsFocusing;
    }

    public void setLocation(Location location) {
        mCurrentLocation = location;
    }

    public Location getLocation() {
        return mCurrentLocation;
    }

    public void setCameraSound(boolean enabled) {
        if (mCamera != null) {
            // Has an effect only while a camera is open.
            mCamera.enableShutterSound(enabled);
        }
    }

    /**
     * Pushes the cached parameters in every mode; they are changed first only in VIDEO with a
     * saved flash state other than OFF.
     */
    public void handleCapturingFinish() {
        Camera.Parameters param = getParameters();
        FlashState savedFlashState = FlashButton.FlashState.values()[mUserSettings.getFlashState()];
        if (mCurrentMode == Mode.VIDEO && savedFlashState != FlashButton.FlashState.FLASH_OFF) { // turn the torch off after video recording
            mModeImpl.onSetFlashMode(FlashButton.FlashState.FLASH_OFF, param);
        }
        setParameters(param);
    }

    /**
     * Skipped when the camera has no flash modes. In VIDEO, any saved state other than OFF becomes
     * torch for the recording; otherwise the saved state is applied as is.
     */
    private void prepareFlashState(Camera.Parameters param) {
        if (mActiveFlashList != null) {
            FlashButton.FlashState savedFlashState = FlashButton.FlashState.values()[mUserSettings.getFlashState()];
            if (mCurrentMode == Mode.VIDEO && savedFlashState != FlashButton.FlashState.FLASH_OFF) {
                // Set torch mode if it is video mode.
                mModeImpl.onSetFlashMode(FlashButton.FlashState.FLASH_TORCH, param);
            } else {
                mModeImpl.onSetFlashMode(savedFlashState, param);
            }
        }
    }

    /**
     * Moves to the next entry of mActiveFlashList, wrapping at the end, and pushes the parameters
     * only when the mode reports a change. Example: with the list OFF, AUTO, ON and ON saved, 2+1
     * = 3 and 3 % 3 = 0, giving OFF. If the saved state is not in the list, OFF is applied and
     * listeners get the entry at OFF's ordinal. Nothing happens without a flash list.
     */
    public void onFlashButtonToggled() {
        Camera.Parameters param = getParameters();
        FlashButton.FlashState savedFlashState = FlashButton.FlashState.values()[mUserSettings.getFlashState()];
        if(mActiveFlashList != null) {
            int index = mActiveFlashList.indexOf(savedFlashState);
            if (mActiveFlashList.contains(savedFlashState)) {
                int nextIndex = index + 1;
                index = (nextIndex % mActiveFlashList.size());
                FlashButton.FlashState nextFlashState = mActiveFlashList.get(index);
                boolean sizeUpdate = mModeImpl.onSetFlashMode(nextFlashState, param);
                if (sizeUpdate) {
                    setParameters(param);
                }
            }else {
                boolean sizeChange = mModeImpl.onSetFlashMode(FlashState.FLASH_OFF, param);
                if (sizeChange) {
                    setParameters(param);
                }
                index = FlashButton.FlashState.FLASH_OFF.ordinal();
            }

            for (CameraStatusChangedListener listener : mCameraStatusChangedListenerList) {
                listener.onFlashChanged(mActiveFlashList.get(index));
            }

        }

    }

    public int getDisplayWidth() {
        return mDisplayWidth;
    }

    /**
     * Stores landscape dimensions, so the width is the larger side. Example: 1080x1920 is stored
     * as 1920x1080.
     */
    public void setDisplaySize(int width, int height, float density) {
        if (width < height) {
            mDisplayWidth = height;
            mDisplayHeight = width;
        } else {
            mDisplayWidth = width;
            mDisplayHeight = height;
        }
        mDisplayDensity = density;
    }

    public int getDisplayHeight() {
        return mDisplayHeight;
    }

    public float getDisplayDensity() {
        return mDisplayDensity;
    }

    public String getImageBucketId() {
        return mBurstBucketId;
    }

    public void storeImageBucketId(String BucketId) {
        mBurstBucketId = BucketId;
    }

    public final boolean isImageCaptureIntentMode() {
        return mIsImageCaptureIntentMode;
    }

    public final boolean isVideoCaptureIntentMode() {
        return mIsVideoCaptureIntentMode;
    }
}
