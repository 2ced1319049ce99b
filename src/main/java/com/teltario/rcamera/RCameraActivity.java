/*
 * Runs a camera screen on the phone that a paired watch can also drive. onCreate builds the
 * CameraModel, preview surface, UI manager, settings list, location services and tutorial control.
 * onStart opens the camera and onStop closes it. The model's callbacks (camera opened, mode
 * changed, capture state changed, JPEG or video ready) update the on-screen controls. A capture
 * can start from the capture button, a volume key or a broadcast from the watch. Photos are saved
 * through ImageSaver, shown in PhotoReview and sent to the watch as downscaled JPEG bytes. When
 * required permissions are missing, onCreate and onResume redirect to a permission activity, which
 * is why later callbacks check fields for null.
 */
package com.teltario.rcamera;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.teltario.rcamera.component.UserFeedback;
import com.teltario.rcamera.control.DialogControl;
import com.teltario.rcamera.control.RCameraAppController;
import com.teltario.rcamera.model.CameraCallbacks;
import com.teltario.rcamera.model.CameraModel;
import com.teltario.rcamera.model.CameraStatusChangedListener;
import com.teltario.rcamera.model.ZoomController;
import com.teltario.rcamera.settings.LocationSettingsItem;
import com.teltario.rcamera.settings.MuteSoundSettingsItem;
import com.teltario.rcamera.settings.SettingsItem;
import com.teltario.rcamera.settings.SettingsListAdapter;
import com.teltario.rcamera.settings.SettingsListView;
import com.teltario.rcamera.settings.SizeAdapter;
import com.teltario.rcamera.settings.TwistWatchToShotSettingsItem;
import com.teltario.rcamera.thumb.ImageGetter;
import com.teltario.rcamera.thumb.ImageSaver;
import com.teltario.rcamera.thumb.ImageStorage;
import com.teltario.rcamera.util.GATracker;
import com.teltario.rcamera.util.SettingNotification;
import com.teltario.rcamera.view.CameraPreview;
import com.teltario.rcamera.view.CaptureBarView;
import com.teltario.rcamera.view.FlashButton;
import com.teltario.rcamera.view.FocusView;
import com.teltario.rcamera.view.PhotoReview;
import com.teltario.rcamera.view.RCameraUIManager;
import com.teltario.rcamera.view.Rotatable;
import com.teltario.rcamera.view.ShutterAnimationView;
import com.teltario.rcamera.view.ViewMode;
import com.teltario.rcamera.view.tutorial.Cling;
import com.teltario.rcamera.view.tutorial.ClingControl;
import com.teltario.rcamera.wear.RemoteManager;
import com.teltario.rcamera.wear.RemoteWearInfo;
import com.teltario.rcamera2.R;
import com.teltario.rcamera.wear.RemoteCommands;
import com.google.android.gms.wearable.DataMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One object takes the callbacks of the surface, the size spinners, the camera model, the UI
 * manager, the zoom controller, location services, the settings list, the tutorial, dialogs and
 * the thumbnail loader. Each handler can therefore reach the shared fields below directly. The
 * handlers depend on one another through those fields, above all mCurrentMode, mCurrentCameraInfo
 * and mUserSettings.
 */
public class RCameraActivity extends RemoteBaseActivity implements
        SurfaceHolder.Callback, AdapterView.OnItemSelectedListener,
        CameraCallbacks, CameraStatusChangedListener,
        RCameraUIManager.RCameraUIManagerListener, ZoomController.ZoomControllerListener,
        LocationServices.LocationServicesListener,
        AdapterView.OnItemClickListener, ClingControl.Callback,
        DialogControl.DialogCallback, ImageGetter.Callback {

    private static final String TAG = "RCamera-CameraActivity";

    /**
     * Owns the open camera. onDestroy sets it to null after release, so the guarded callbacks here
     * check it before use.
     */
    private CameraModel mCameraModel;
    private CameraPreview mCameraPreview;
    private RCameraUIManager mRCameraUIManager;
    private FocusView mFocusView;
    private ZoomController mZoomController;
    private UserSettings mUserSettings;

    private PhotoReview mPhotoReview;

    /**
     * Local copy of the model's mode. onCreate sets it to AUTO, and after that only onModeChanged
     * writes it. It chooses the shutter animation, the sound muting, the thumbnail lookup and the
     * mode the watch is told about.
     */
    private CameraModel.Mode mCurrentMode;
    /**
     * Filled in by onCameraOpened and refreshed by onPreviewSizeChanged. onPause,
     * onCaptureButtonClicked, onCaptureingChanged and onPreviewCallback read its fields, so they
     * expect a camera to have opened first.
     */
    private Camera.CameraInfo mCurrentCameraInfo;

    /**
     * Saved in surfaceCreated. If the surface arrives after the camera opens, surfaceCreated
     * attaches the preview. If the camera opens afterwards, onCameraOpened attaches it using this
     * holder.
     */
    private SurfaceHolder mSurfaceHolder;
    private Spinner mPictureSizeSelection;
    private ArrayAdapter<Camera.Size> mPictureSizeSelectionAdapter;
    private Spinner mPreviewSizeSelection;
    private ArrayAdapter<Camera.Size> mPreviewSizeSelectionAdapter;

    // Persistent data
    private Location mLastLocation;
    private LocationServices mLocationServices;
    /**
     * Starts as the back camera. onStart replaces it with the stored id when that id is zero or
     * more. sendDeviceSync and onModeChanged also use it as the index into the per-camera zoom
     * support array.
     */
    private int mCurrentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;

    // for valid focus range control
    private int mCurrentPreviewWidth;
    /**
     * The preview size in camera pixels. It scales FocusView and is sent with every preview frame
     * to the watch, so it must match the size the preview frames were produced at.
     */
    private int mCurrentPreviewHeight;

    private SettingsListAdapter mSettingsListAdapter;
    private SettingsListView mSettingsListView;
    private CameraOrientationEventListener mOrientationEventListener;
    /**
     * Views turned by the orientation listener. It holds the UI manager and the tutorial control,
     * and showAlertDialog adds each alert dialog, which onClick or ackStartApp removes again.
     */
    private List<Rotatable> mRotatableList;

    ClingControl mCling = null;
    /**
     * Copy of the stored tutorial flag; false means the tutorial has not been shown yet.
     * checkTutorial loads it, and onCloseCling uses it to ask about location once after that first
     * tutorial.
     */
    private boolean mIsTutorialFirstRun = true;

    private ShutterAnimationView mShutterAnimationView = null;

    public static final Uri IMAGE_STORAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    public static final Uri VIDEO_STORAGE_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    protected ImageStorage mImageStorage = null;
    protected ImageSaver mImageSaver = null;
    /**
     * Set when a capture has to wait for focus. onAutoFocusCallback starts the capture and clears
     * it, and each capture-button press resets it first.
     */
    protected boolean mPrepareCapture = false;
    protected GATracker mGATracker = null;
    private UserFeedback mUserfeedback = null;

    private RCameraAppController mController = null;
    protected ImageGetter mImageGetter = null;
    /**
     * False until the first thumbnail result arrives. Both thumbnail callbacks pass it to
     * setGalleryIcon, so the first icon is set differently from later ones.
     */
    protected boolean mGalleryUpdateInitialised = false;
    /**
     * Counts consecutive thumbnail failures as 1, 2, 3, and the next failure wraps it back to 0.
     * Any successful thumbnail resets it to 0.
     */
    static int sThumbnailRetryCount = 0;
    /**
     * -1 while no ring volume is saved: disableVideoCaptureSound saves one and
     * enableVideoCaptureSound restores it and clears it again.
     */
    protected static int sShutterSoundLevel = -1;
    /**
     * Fetched again on each capture-button press. disableVideoCaptureSound and
     * enableVideoCaptureSound use this field, so they rely on a press having set it.
     */
    private AudioManager mAudioManager;
    /**
     * Content URI of the newest captured or found media item. onGalleryButtonClicked opens it;
     * onJpegCallback, onVideoCallback and updateGalleryIcon rewrite it.
     */
    private Uri mLastUri;
    // location permission request code
    public static final int REQUEST_FIN_LOCATION_PERMISSION_CODE = 0;

    /**
     * Wildcard MIME types. VIDEO_ is used for the media scan of recorded video, and both are
     * passed as the type when an empty gallery icon is reported.
     */
    public static final String IMAGE_ = "image/*";
    public static final String VIDEO_ = "video/*";

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Null while onCreate's permission redirect is pending, as in the other callbacks below.
        if (mRCameraUIManager != null)
            mRCameraUIManager.resetOrientation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Redirect to the permission check when required permissions are missing
        if(!Utility.hasRequiredPermissions(getApplicationContext()))
            redictToRequesetPeremission();
        else {
            mController = new RCameraAppController(this);
            setContentView(R.layout.activity_camera);

            Log.d(TAG, "onCreate");

            SettingNotification.setupPrefs(this);

            CameraCustomizeFeature.getInstance(this);

            mRCameraUIManager = new RCameraUIManager(this);

            mPhotoReview = (PhotoReview) findViewById(R.id.view_photo_review);
            mCameraPreview = (CameraPreview) findViewById(R.id.camera_preview);
            mCameraPreview.getHolder().addCallback(this);

            mShutterAnimationView = (ShutterAnimationView)findViewById (R.id.shutter_animation);

            mRotatableList = new ArrayList<Rotatable>();
            mRotatableList.add(mRCameraUIManager);

            mOrientationEventListener = new CameraOrientationEventListener(this, SensorManager.SENSOR_DELAY_UI, mRotatableList);

            // prepare default mode
            mCurrentMode = CameraModel.Mode.AUTO;

            // prepare camera module
            mCameraModel = new CameraModel(this, mOrientationEventListener);
            mCameraModel.setHandler(mHandler);
            mCameraModel.addCameraStatusChangedListener(this);
            mCameraModel.setCameraCallbacks(this);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // The larger screen side is always passed first. Portrait 1080x1920 metrics give
            // (1920, 1080), and landscape 1920x1080 metrics give the same pair.
            if (Utility.isActivityLandscape(this)) {
                mCameraModel.setAvailablePreviewWindowSize(dm.widthPixels,
                        dm.heightPixels);
            } else {
                 mCameraModel.setAvailablePreviewWindowSize(dm.heightPixels,
                        dm.widthPixels);
            }

            int cameraCount = mCameraModel.getNumberOfCameras();
            // Failing here only queues a finish message. The rest of onCreate still runs, and the
            // handler ends the activity once the message is processed.
            if (cameraCount <= 0) {
                Log.e(TAG, "onCreate No camera found in devices.");

                // show message and finish app
                Bundle bundle = new Bundle();
                bundle.putString(Utility.MSG_KEY_FINISH_APP, "No camera found in devices");
                Message closeMsg = Utility.generateMessage(bundle,
                        0,
                        0,
                        Utility.MSG_FINISH_APP);
                mHandler.sendMessage(closeMsg);
            }

            // prepare focus view control
            mFocusView = (FocusView) findViewById(R.id.focus_range);

            // prepare zoom control
            mZoomController = mCameraModel.getZoomController();
            mZoomController.setZoomControllerListener(this);

            // prepare settings control
            mUserSettings = new UserSettings(this);
            mSettingsListAdapter = new SettingsListAdapter(this, 0,
                    mUserSettings);
            mSettingsListView = (SettingsListView) findViewById(R.id.settings_list_view);
            mSettingsListView.setAdapter(mSettingsListAdapter);
            mSettingsListView.setOnItemClickListener(this);

            // prepare location services
            mLocationServices = new LocationServices(this);
            mLocationServices.setLocationServicesListener(this);

            // prepare cling control
            mCling = new ClingControl(this);
            mCling.setCallback(this);

            mRotatableList.add(mCling);
            // These three helpers are created only when still null. ImageStorage is pointed at the
            // external storage root, and setImageGetter registers this activity as the getter's
            // callback.
            if (mImageStorage == null) {
                mImageStorage = new ImageStorage();
                mImageStorage.updateDirectory(Environment
                        .getExternalStorageDirectory().toString());
            }

            if (mImageSaver == null)
                mImageSaver = new ImageSaver(this);

            if (mImageGetter == null) {
                mImageGetter = new ImageGetter(this);
                setImageGetter(mImageGetter);
            }
            updateViews();

            // Show on top of lock screen and keep screen on
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Shows stored settings on the UI without changing them. Only countdown values 0 and 5 are
     * recognised; any other stored value shows OFF but stays in storage. Location shows LOCATED
     * with a fix, LOCATING when enabled in both the app and the system but without a fix, and OFF
     * otherwise.
     */
    private void updateViews() {
        // update count down
        switch (mUserSettings.getCountDownSec()) {
        case 0:
            mRCameraUIManager.setCountDown(CaptureBarView.CountDown.OFF);
            break;
        case 5:
            mRCameraUIManager.setCountDown(CaptureBarView.CountDown.SEC_5);
            break;
        default:
            mRCameraUIManager.setCountDown(CaptureBarView.CountDown.OFF);
            break;
        }

        // update location info
        if (mUserSettings.isEnableLocationServices()
                && LocationServices.isLocationSettingsEnabled(this)) {
            mRCameraUIManager
                    .showInfoLocation(mLastLocation != null ? RCameraUIManager.LocationInfo.LOCATED
                            : RCameraUIManager.LocationInfo.LOCATING);
        } else {
            mRCameraUIManager.showInfoLocation(RCameraUIManager.LocationInfo.OFF);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.d(TAG, "onStart");
        // onCreate took the permission redirect and set nothing up.
        if (mController == null)
            return;

        // only enable GA tracker feature when it is configured
        if (CameraCustomizeFeature.isGATrackerEnabled()) {
            mGATracker = new GATracker(this, mCameraModel);
            mGATracker.start();
        }

        // prepare UI listener
        mRCameraUIManager.setRCameraUIManagerListener(this);

        int cameraId = mUserSettings.getCameraId();
        if (cameraId >= 0) {
            mCurrentCameraId = cameraId;
        }
        boolean success = mCameraModel.openCamera(mCurrentCameraId);
        if (!success) {
            Log.e(TAG, "onStart openCamera=" + success);

            // show message and finish app
            Bundle bundle = new Bundle();
            bundle.putString(Utility.MSG_KEY_FINISH_APP, "openCamera=" + success);
            Message closeMsg = Utility.generateMessage(bundle,
                    0,
                    0,
                    Utility.MSG_FINISH_APP);
            mHandler.sendMessage(closeMsg);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, "onResume");
        // Redirect to the permission check when required permissions are missing
        if(!Utility.hasRequiredPermissions(getApplicationContext()))
            redictToRequesetPeremission();
        else {
            onSwitchCameraIconSetting();
            mOrientationEventListener.enable();

            // update camera/location infos and status
            updateSettingItem();
            if (mRCameraUIManager != null) {
                mRCameraUIManager.clearGalleryIcon();
            }
            // The gallery icon is refreshed (see MainHandler) 100 ms later. The icon is
            // cleared first so a stale thumbnail is not shown in the meantime.
            mHandler.sendEmptyMessageDelayed(Utility.MSG_UPDATE_GALLEERY_ICON, 100);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.d(TAG, "onPause");

        if (mCameraModel != null && mCameraModel.isCapturing()) {
            boolean canDisableSound = mCurrentCameraInfo.canDisableShutterSound;
            if (((!mCurrentCameraInfo.canDisableShutterSound && CameraCustomizeFeature.isSupportSupportShutterSound())
                    | canDisableSound)
                   && mCurrentMode == CameraModel.Mode.VIDEO && !mUserSettings.isEnableCameraSoundServices()) {
                disableVideoCaptureSound();
            }
            mCameraModel.stopCapture();
        }
        // unregister sensors; neither exists when onCreate took the permission redirect
        if (mOrientationEventListener != null)
            mOrientationEventListener.disable();
        if (mLocationServices != null)
            mLocationServices.disable();

        if (mGATracker != null) {
            mGATracker.send();
        }

        // The activity closes itself when onCreate never built the controller and no permission
        // redirect is waiting for its result.
        if (mController == null && !mIsRedirectgToGrantPermission) {
            Log.e(TAG, "RCameraActivity::onPause() : close RCameraApp");
            finish();
        }
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");

        if (mGATracker != null) {
            mGATracker.stop();
        }

        RemoteManager.isNeedToLaunchRemoteApp = true;

        // The camera is closed here and reopened by onStart; the model is released only in
        // onDestroy. Neither exists when onCreate took the permission redirect.
        if (mCameraModel != null)
            mCameraModel.closeCamera();
        if (mRCameraUIManager != null)
            mRCameraUIManager.removeRCameraUIManagerListener(this);

        if (mImageGetter != null)
            mImageGetter.cleanup();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        RemoteManager.isNeedToLaunchRemoteApp = true;
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (mZoomController != null)
            mZoomController.setZoomControllerListener(null);
        mZoomController = null;

        if (mCameraModel != null)
            mCameraModel.release();

        mCameraModel = null;

        if (mImageSaver != null) {
            mImageSaver.finish();
            mImageSaver.setSavingCallback(null);
            mImageSaver = null;
        }
        if (mImageGetter != null) {
            mImageGetter.cleanup();
            mImageGetter.finish();
            mImageGetter.setCallback(null);
            mImageGetter = null;
        }
        if (mRCameraUIManager != null)
            mRCameraUIManager.onDispatch();

        super.onDestroy();
    }

    /* Volume up / volume down keys act as the shutter */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                onKeyPressed(event, event.getKeyCode());
                return true;
            }
        } catch (Exception e) {}

        return super.dispatchKeyEvent(event);
    }

    /**
     * Only the key release fires the shutter, so holding a key down takes one shot. The key is
     * ignored while a capture result is under review or a tutorial page is shown.
     */
    public void onKeyPressed(KeyEvent event, int keyCode) {

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
            switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                break;

            case KeyEvent.ACTION_UP:
                if (((mPhotoReview != null) && (mPhotoReview.isResultReviewing())) ||
                        ((mCling != null) && (mCling.isClingShown()))) {
                    break;
                }
                mRCameraUIManager.performCaptureButtonClick();
                break;
            }
    }

    /**
     * Fills each spinner with the camera's supported sizes and then selects the current size.
     * getPosition matches Camera.Size by width and height, so the current size has to appear in
     * the supported list to be found.
     */
    private void loadParameters() {
        Camera.Parameters param = mCameraModel.getCurrentCamera().getParameters();
        // picture size selection
        List<Camera.Size> pictureSizeList = param.getSupportedPictureSizes();
        mPictureSizeSelectionAdapter = new SizeAdapter(this, R.layout.spinner_text, pictureSizeList);
        mPictureSizeSelection.setAdapter(mPictureSizeSelectionAdapter);
        Camera.Size pictureSize = param.getPictureSize();
        Log.d(TAG, "loadParameters picture w=" + pictureSize.width + ", h="
                + pictureSize.height);
        mPictureSizeSelection.setSelection(mPictureSizeSelectionAdapter
                .getPosition(pictureSize));

        // preview size selection
        List<Camera.Size> previewSizeList = param.getSupportedPreviewSizes();
        mPreviewSizeSelectionAdapter = new SizeAdapter(this, R.layout.spinner_text, previewSizeList);
        mPreviewSizeSelection.setAdapter(mPreviewSizeSelectionAdapter);
        Camera.Size previewSize = param.getPreviewSize();
        Log.d(TAG, "loadParameters preview w=" + previewSize.width + ", h="
                + previewSize.height);
        mPreviewSizeSelection.setSelection(mPreviewSizeSelectionAdapter
                .getPosition(previewSize));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated");
        mSurfaceHolder = holder;

        if (mCameraModel != null) {
            Camera camera = mCameraModel.getCurrentCamera();
            if (camera != null) {
                try {
                    mCameraModel.setPreviewDisplay(mSurfaceHolder);
                    mCameraModel.startPreview();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        Log.d(TAG, "surfaceChanged format=" + format + ", w=" + width + ", h="
                + height);

        checkTutorial();
    }

    /**
     * Stored flag false means the tutorial has not been shown. The first page is shown and the
     * flag is stored as true, so the tutorial appears once per install. onCloseCling then follows
     * with the location prompt.
     */
    private void checkTutorial() {
        mIsTutorialFirstRun = mUserSettings.isTutorialFirstRun();
        if (!mIsTutorialFirstRun) {
            mCling.showCling(Cling.Page._tutorial_beginning);
            mUserSettings.setTutorialFirstRun(true);
        }
    }

    private void onZoomOutButtonLongClicked() {
        Log.d(TAG, "onZoomOutButtonLongClicked");
        mZoomController.zoomTo(0);
    }

    private void onZoomInButtonLongClicked() {
        Log.d(TAG, "onZoomInButtonLongClicked");
        mZoomController.zoomTo(mZoomController.getMaxZoom());
    }

    /**
     * Steps down by one zoom step and clamps the result to 0..max. With zoom 10 and step 3 the
     * next value is 7. With zoom 2 the raw value is -1, which becomes 0. The upper clamp only
     * matters if the current zoom is already above max.
     */
    private void onZoomOutButtonClicked() {
        int current = mZoomController.getZoom();
        int next = current - mZoomController.getZoomRatioPerStep();
        if (next > mZoomController.getMaxZoom())
            next = mZoomController.getMaxZoom();
        if (next < 0)
            next = 0;

        mZoomController.setZoom(next);
    }

    /**
     * The same clamp as zooming out, but one step up. With max 30, step 3 and current zoom 29, the
     * raw 32 is cut back to 30.
     */
    private void onZoomInButtonClicked() {
        int current = mZoomController.getZoom();
        int next = current + mZoomController.getZoomRatioPerStep();
        if (next > mZoomController.getMaxZoom())
            next = mZoomController.getMaxZoom();
        if (next < 0)
            next = 0;

        mZoomController.setZoom(next);
    }

    @Override
    public void onItemSelected(AdapterView< ? > adapterView,
            View view, int position, long id) {
        Log.d(TAG, "onItemSelected pos=" + position + ", id=" + id);
        switch (adapterView.getId()) {
        case R.id.spinner_picture_size_selection:
            Camera.Size picture = (Camera.Size) adapterView.getItemAtPosition(position);
            mCameraModel.setPictureSize(picture.width, picture.height);
            break;

        case R.id.spinner_preview_size_selection:
            Camera.Size preview = (Camera.Size) adapterView.getItemAtPosition(position);
            mCameraModel.setPreviewSize(preview.width, preview.height);
            break;

        default:
            break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView< ? > adapter) {
        Log.d(TAG, "onNothingSelected");
    }

    // /////////////////////////////// CameraCallbacks
    @Override
    public void onShutterCallback() {
        Log.d(TAG, "onShutterCallback");
    }

    @Override
    public void onRawCallback(byte[] data, Camera camera) {
        Log.d(TAG, "onRawCallback");
        // do nothing
    }

    @Override
    public void onPostviewCallback(byte[] data, Camera camera) {
        Log.d(TAG, "onPostviewCallback data size=" + data.length);
    }

    @Override
    public void onJpegCallback(byte[] data, final Camera camera, final String filename) {
        Log.d(TAG, "onJpegCallback");

        showShutterOpenAnimation();

        // The saved path is the DCIM camera folder joined with the name the model chose.
        final String filepath = String.format("%s/%s", ImageStorage.sDCIMCamera, filename);
        if (data != null) {
            // save
            mImageSaver.addImage(data, filepath);

            // show photo review on the phone
            int degree = Utility.getExifOrientationFromJpegByteArray(data);
            Bitmap bitmapPhotoView = Utility.createBitmapByByteArray(data, mPhotoReview.getWidth(), mPhotoReview.getHeight());
            mPhotoReview.showPhotoReview(bitmapPhotoView, degree);

            // show photo review to wear
            if (null != bitmapPhotoView) {
                int windowWidth = RemoteWearInfo.getWearWindowWidth();
                int windowHeight = RemoteWearInfo.getWearWindowHeight();
                // 180 counts as a rotation too, so every EXIF turn except 0 is baked into the
                // watch bitmap.
                boolean rotate = (degree == 90 || degree == 180 || degree == 270) ? true : false;

                float scale = Utility.calculateScaleFactor(bitmapPhotoView.getWidth(),
                        bitmapPhotoView.getHeight(), windowWidth,
                        windowHeight);
                Bitmap bitmapWear = Bitmap.createScaledBitmap(bitmapPhotoView,
                        (int) (scale * bitmapPhotoView.getWidth()),
                        (int) (scale * bitmapPhotoView.getHeight()), true);
                if (rotate) {
                    Matrix matrix = new Matrix();
                    // Turns the bitmap about its centre, then shifts it by half the difference of
                    // its sides. For a 400x300 bitmap the shift is (200-150, 150-200) = (50, -50).
                    matrix.postRotate(degree, bitmapWear.getWidth() / 2,
                            bitmapWear.getHeight() / 2);
                    matrix.postTranslate(bitmapWear.getWidth() / 2
                            - bitmapWear.getHeight() / 2, bitmapWear
                            .getHeight() / 2 - bitmapWear.getWidth() / 2);
                    bitmapWear = Bitmap.createBitmap(bitmapWear, 0, 0,
                            bitmapWear.getWidth(), bitmapWear.getHeight(),
                            matrix, true);
                }
                // showWearPhotoReview recycles the bitmap after compressing it, so bitmapWear must
                // not be used after this call.
                showWearPhotoReview(bitmapWear);
            }

            // set thumbnail
            mLastUri = mController.getImageContentUri(this, filepath, mCurrentMode);

            if (filepath != null) {
                mImageGetter.addThumbnail(mLastUri, filepath, degree, false);
            }
        }

        // Stops the preview first on all devices but the one customize flag names; on that one the
        // preview is only restarted.
        if (!CameraCustomizeFeature.isM8())
            mCameraModel.stopPreview();
        // continue preview
        mCameraModel.startPreview();
    }

    @Override
    public void onPreviewCallback(byte[] data, Camera camera) {
        if (isAckFromWatch()
                && mRemoteManager != null
                && mRemoteManager.getRemoteController() != null) {
            mRemoteManager
                    .getRemoteController()
                    .handleCameraPreview(
                            data,
                            mCurrentPreviewWidth,
                            mCurrentPreviewHeight,
                            Utility.calculateCameraCaptureOrientation(CameraOrientationEventListener
                                    .getLastCameraOrientation(),
                                    mCurrentCameraInfo),
                            mCurrentCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? true
                                    : false, mCameraPreview.getWidth(),
                            mCameraPreview.getHeight());
        }
    }

    @Override
    public void onVideoCallback(Camera camera, String filePath, int orientation,
            long duration) {
        // update gallery
        MediaScannerConnection.scanFile(
                this,
                new String[] { filePath },
                new String[] {VIDEO_}, null);

        // show video review on the phone
        mPhotoReview.showVideoReview(filePath, orientation, duration);

        // show video review to wear
        showWearVideoReview(filePath, orientation);

        // set thumbnail
        Bitmap bmp = null ;
            if(filePath != null) {
                bmp = ThumbnailUtils.createVideoThumbnail(filePath,
                        MediaStore.Images.Thumbnails.MICRO_KIND);
            }
        //update gallery icon
        mLastUri = mController.getImageContentUri(this, filePath, mCurrentMode);
        mRCameraUIManager.setGalleryIcon(bmp, false , false);
    }

    @Override
    public void onAutoFocusCallback(boolean success, Camera camera) {
        Log.d(TAG, "onAutoFocusCallback success=" + success);

        if (mPrepareCapture) {
            if (mCurrentMode == CameraModel.Mode.AUTO) {
                showShutterCloseAnimation();
            }
            mPrepareCapture = false;
            mCameraModel.startCapture();
        }
    }

    @Override
    public void onGetParametersFailCallback() {
        // show message and finish app
        Bundle bundle = new Bundle();
        bundle.putString(Utility.MSG_KEY_FINISH_APP, "get camera parameter fail");
        Message closeMsg = Utility.generateMessage(bundle,
                0,
                0,
                Utility.MSG_FINISH_APP);
        mHandler.sendMessage(closeMsg);
    }

    @Override
    public void onFaceFocusCallback(Camera.Face[] detectedFaces, int focusedFaceIndex) {
        if (mFocusView != null) {
            mFocusView.setFaceList(detectedFaces, focusedFaceIndex);
        }
    }
    // /////////////////////////////// end of CameraCallbacks

    @Override
    protected void checkDeviceState(Intent intent) {
        Log.d(TAG, "checkDeviceState");
        String info = intent.getStringExtra(RemoteCommands.KEY_DEV_INFO);
        if (!isZenWatchDevice(info)) {
            showAlertDialog(R.string.alert_nozenwatchpaired_title,
                    R.string.alert_nozenwatchpaired_message,
                    DialogControl.DialogStyle.ID_YESNOTHANKYOU);
            sendOnlyForZenWatchHint();
        } else {
            setAckFromWatch(true);
            if (mCling != null && mCling.isClingShown() && !mCling.isClingAboutPage()) {
                onShowCling(Cling.Page._tutorial_beginning);
            }
            // Send customize feature of camera app to WEAR.
            sendCustomizeFeature();
        }
        checkDeviceInfo(info);
        sendDeviceSync();
    }

    /**
     * Runs once per install: the stored first-run flag is set after the first device pair is
     * logged.
     */
    private void checkDeviceInfo(String info) {
        if (null != mUserSettings && !mUserSettings.isGetDeviceInfoFirstRun()) {
            if (null != mGATracker)
                mGATracker.addDatailDevice("Device", getWatchName(info), "Phone=" + getDeviceName());
            mUserSettings.setDeviceInfoFirstRun(true);
        }
    }

    /**
     * Keeps the text from "Model=" onward when that marker appears after the first character;
     * otherwise the whole string is used. For "id;Model=W1" the result is "Model=W1".
     */
    private String getWatchName(String info) {
        int idx = info.indexOf("Model=");
        String WatchName = (idx <= 0) ? info : info.substring(idx, info.length());
        return WatchName;
    }

    /**
     * Prefixes the manufacturer only when the model name does not already start with it; the check
     * is case-sensitive. Maker "maker" with model "maker M1" gives "Maker M1", and with model "M1"
     * it gives "Maker M1".
     */
    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        return model.startsWith(manufacturer) ? capitalize(model) : capitalize(manufacturer) + " " + model;
    }

    /**
     * Upper-cases only the first character. Null or empty input gives an empty string, and a
     * string that already starts in upper case is returned as it is.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    @Override
    protected void sendDeviceSync() {
        if (null != mCameraModel && null != mRCameraUIManager
                && null != mUserSettings && null != mZoomController) {
            // Device Sync
            DataMap dataMap = new DataMap();
            if (mCameraModel.getCurrentMode() == CameraModel.Mode.AUTO)
                dataMap.putString(RemoteCommands.KEY_DEVICE_SYNC_MODE, "picture");
            else if (mCameraModel.getCurrentMode() == CameraModel.Mode.VIDEO)
                dataMap.putString(RemoteCommands.KEY_DEVICE_SYNC_MODE, "video");
            dataMap.putBoolean(RemoteCommands.KEY_DEVICE_SYNC_CAPTUREING, mCameraModel.isCapturing());
            dataMap.putBoolean(RemoteCommands.KEY_DEVICE_SYNC_COUNT_DOWNING,
                    mRCameraUIManager.isCountDowning());
            dataMap.putInt(RemoteCommands.KEY_DEVICE_SYNC_COUNT_DOWN, mUserSettings.getCountDownSec());
            dataMap.putInt(RemoteCommands.KEY_DEVICE_SYNC_GPS_STATE,
                    mRCameraUIManager.getLocationState().ordinal());
            dataMap.putBoolean(RemoteCommands.ACTION_SWITCH_TWIST_WATCH_TO_SHOT,
                    mUserSettings.isEnableTwistWatchToShotServices());

            dataMap.putInt(RemoteCommands.KEY_DEVICE_SYNC_FLASH_VISIBILITY,
                    mRCameraUIManager.getUIComponentVisibility(RCameraUIManager.UIComponent.UI_FlashButton));
            dataMap.putBoolean(RemoteCommands.KEY_DEVICE_SYNC_FLASH_ENABLED,
                    mRCameraUIManager.getFlashEnabled());
            dataMap.putInt(RemoteCommands.KEY_DEVICE_SYNC_FLASH_STATE,
                    mUserSettings.getFlashState());

            dataMap.putInt(RemoteCommands.KEY_DEVICE_SYNC_SWITCHCAMERA_VISIBILITY,
                    mRCameraUIManager.getUIComponentVisibility(RCameraUIManager.UIComponent.UI_SwitchCameraButton));

            // hide the zoom bar at wear when zoom is not supported
            int zoomBarVisibility = (mZoomController.isZoomSupported() &&  CameraCustomizeFeature.isSupportZoom()[mCurrentCameraId])
                        ? View.VISIBLE : View.INVISIBLE;
            dataMap.putInt(RemoteCommands.KEY_DEVICE_SYNC_ZOOMBAR_VISIBILITY, zoomBarVisibility);
            dataMap.putLong("time", System.currentTimeMillis());
            if (null != mRemoteManager && null != mRemoteManager.getRemoteController()) {
                mRemoteManager.getRemoteController().action(RemoteCommands.ACTION_DEVICE_SYNC, dataMap);
            }
        }
    }

    /**
     * Builds the watch review from a saved file. With a rotation the target is watch width by
     * height, and without one the two are swapped; for a 320x290 window that gives 320x290 or
     * 290x320. The file is decoded with the sample size for that target and turned back by the
     * EXIF angle. It is then sent as a quality-100 JPEG in a capture-finished message. A failed
     * decode or compress is logged and nothing is sent.
     */
    private void showWearPhotoReview(String file, int photoWidth,
            int photoHeight, int degree) {
        int watchWidth = RemoteWearInfo.getWearWindowWidth();
        int watchHeight = RemoteWearInfo.getWearWindowHeight();
        Log.d(TAG, "showWearPhotoReview imageSize=" + photoWidth + "x"
                + photoHeight + ", orient=" + degree + ", WearWindowSize="
                + watchWidth + "x" + watchHeight);

        // calculate the image size we want
        boolean rotate = (degree == 90 || degree == 180 || degree == 270) ? true
                : false;
        int width = rotate ? watchWidth : watchHeight;
        int height = rotate ? watchHeight : watchWidth;
        int inSampleSize = Utility.calculateInSampleSize(photoWidth,
                photoHeight, width, height);

        // decode to the size we want
        BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
        BitmapFactory.decodeFile(file, bmpOptions);
        bmpOptions.inJustDecodeBounds = false;
        bmpOptions.inSampleSize = inSampleSize;
        Bitmap bmp = BitmapFactory.decodeFile(file, bmpOptions);
        if (bmp != null) {
            // rotate back
            if (rotate) {
                Matrix matrix = new Matrix();
                // The rotate-then-shift step is the same as in onJpegCallback: the offset is half
                // the side difference in each direction.
                matrix.postRotate(degree, bmp.getWidth() / 2,
                        bmp.getHeight() / 2);
                matrix.postTranslate(bmp.getWidth() / 2 - bmp.getHeight() / 2,
                        bmp.getHeight() / 2 - bmp.getWidth() / 2);
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                        bmp.getHeight(), matrix, true);
            }

            Log.d(TAG, "showWearPhotoReview samplesize="
                    + bmpOptions.inSampleSize + ", bitmap=" + bmp.getWidth()
                    + "x" + bmp.getHeight());

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            if (bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
                Log.d(TAG,
                        "showWearPhotoReview compressd, sending to wear...");
                DataMap data = new DataMap();
                byte[] buf = bos.toByteArray();
                data.putByteArray(RemoteCommands.KEY_REVIEW_BITMAP, buf);
                sendDeviceCaptureFinish(data);
            } else {
                Log.e(TAG, "showWearPhotoReview compress fails.");
            }
        } else {
            Log.e(TAG, "showWearPhotoReview can't decode file=" + file
                    + " w=" + photoWidth + " h=" + photoHeight + " orien="
                    + degree);
        }
    }

    /**
     * Sends an already prepared bitmap. The bitmap is recycled once compressing succeeds, so the
     * caller gives it up. A null bitmap sends nothing, and a failed compress leaves the bitmap
     * unrecycled.
     */
    private void showWearPhotoReview(Bitmap bmp) {
        if (bmp != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            if (bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
                Log.d(TAG,
                        "showWearPhotoReview compressd, sending to wear...");
                DataMap data = new DataMap();
                byte[] buf = bos.toByteArray();
                data.putByteArray(RemoteCommands.KEY_REVIEW_BITMAP, buf);
                bmp.recycle();
                sendDeviceCaptureFinish(data);
            } else {
                Log.e(TAG, "showWearPhotoReview compress fails.");
            }
        }
    }

    /**
     * Sends a video review: the mini thumbnail is scaled to fit inside the watch window, keeping
     * its aspect ratio, and sent as a record-finished message. A 512x384 thumbnail and a 320x320
     * window give scale min(0.625, 0.833) = 0.625, so 320x240.
     */
    private void showWearVideoReview(String file, int degree) {
        int watchWidth = RemoteWearInfo.getWearWindowWidth();
        int watchHeight = RemoteWearInfo.getWearWindowHeight();
        Log.d(TAG, "showWearVideoReview orient=" + degree + ", WearWindowSize="
                + watchWidth + "x" + watchHeight);

        Bitmap bmp = ThumbnailUtils.createVideoThumbnail(file,
                MediaStore.Images.Thumbnails.MINI_KIND);
        if (bmp == null) {
            Log.e(TAG, "showWearVideoReview createVideoThumbnail fails");
        } else {
            // scale
            float scale = Math.min((float) watchWidth / bmp.getWidth(),
                    (float) watchHeight
                            / bmp.getHeight());
            int width = Math.round(scale * bmp.getWidth());
            int height = Math.round(scale * bmp.getHeight());
            bmp = Bitmap.createScaledBitmap(bmp, width, height, true);
            if (bmp == null) {
                Log.e(TAG, "showWearVideoReview createScaledBitmap fails");
            } else {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                if (bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
                    Log.d(TAG,
                            "showWearVideoReview compressd, sending to wear...");
                    DataMap data = new DataMap();
                    byte[] buf = bos.toByteArray();
                    data.putByteArray(RemoteCommands.KEY_REVIEW_BITMAP, buf);
                    bmp.recycle();
                    sendDeviceRecordFinish(data);
                } else {
                    Log.e(TAG, "showWearVideoReview compress fails.");
                }
            }
        }
    }

    // /////////////////////////////////////////////////////
    // for CameraStatusChangedListener
    @Override
    public void onCameraOpened(int cameraId) {
        Log.d(TAG, "onCameraOpened " + cameraId);

        mUserSettings.setCameraId(cameraId);

        mCurrentCameraInfo = mCameraModel.getCurrentCameraInfo();
        int displayOrientation = Utility.calculateCameraDisplayOrientation(
                this, mCurrentCameraInfo);
        mCameraModel.setCameraDisplayOrientation(displayOrientation);

        // create codec
        mCameraModel.setMode(mCurrentMode);

        // update preview window size
        Camera.Size previewSize = mCameraModel.getPreviewSize();
        if (previewSize != null) {
            mCurrentPreviewWidth = previewSize.width;
            mCurrentPreviewHeight = previewSize.height;
            mFocusView.setScale(mCurrentPreviewWidth, mCurrentPreviewHeight,
                    mCurrentCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT, displayOrientation);
            mCameraPreview.setPreviewSize(previewSize.width, previewSize.height);

            if (mSurfaceHolder != null) {
                try {
                    mCameraModel.setPreviewDisplay(mSurfaceHolder);
                    mCameraModel.startPreview();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The mute item is disabled when the sound feature is unsupported, or when the camera
        // cannot disable its shutter sound and the customize flag does not allow it anyway. The
        // stored sound setting is applied only to cameras that can disable the sound themselves.
        boolean cannotDisableShutterSound = (!mCurrentCameraInfo.canDisableShutterSound &&
                !CameraCustomizeFeature.isAsusdivices()) |
                !CameraCustomizeFeature.isSupportSupportShutterSound();

        if (cannotDisableShutterSound) {
            // set UI status
            mSettingsListAdapter.disableMuteSoundItem();
        }

        if (mCurrentCameraInfo.canDisableShutterSound)
            updateCameraSoundState();
    }

    @Override
    public void onCameraClosed(int cameraId) {

    }

    @Override
    public void onCaptureingChanged(boolean captureing) {

        // disabling the shutter sound does not take effect at once, so restore it after a delay
        if (((mCurrentMode == CameraModel.Mode.VIDEO) | (!mCurrentCameraInfo.canDisableShutterSound
                && CameraCustomizeFeature.isSupportSupportShutterSound()))
                && !mUserSettings.isEnableCameraSoundServices()) {
            mHandler.sendEmptyMessageDelayed(Utility.MSG_ENABLE_CAMERA_VIDEO_SOUND, 1000);
        }

        mRCameraUIManager.setCaptureing(captureing);
        sendDeviceSync();
    }

    @Override
    public void onPictureSizeChanged(int oldWidth, int oldHeight, int newWidth,
            int newHeight) {
        Log.d(TAG, "onPictureSizeChanged old=" + oldWidth + "x" + oldHeight
                + " , new=" + newWidth + "x" + newHeight);
    }

    @Override
    public void onPreviewSizeChanged(int oldWidth, int oldHeight, int newWidth,
            int newHeight) {
        Log.d(TAG, "onPreviewSizeChanged old=" + oldWidth + "x" + oldHeight
                + " , new=" + newWidth + "x" + newHeight);
        mCurrentPreviewWidth = newWidth;
        mCurrentPreviewHeight = newHeight;
        mCameraPreview.setPreviewSize(newWidth, newHeight);
        mCurrentCameraInfo = mCameraModel.getCurrentCameraInfo();
        int displayOrientation = Utility.calculateCameraDisplayOrientation(
                this, mCurrentCameraInfo);
        mCameraModel.setCameraDisplayOrientation(displayOrientation);
        mFocusView.setScale(mCurrentPreviewWidth, mCurrentPreviewHeight,
                mCurrentCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT,
                displayOrientation);

    }

    @Override
    public void onCameraSwitched(int oldCameraId, int newCameraId) {
        Log.d(TAG, "onCameraSwitched old=" + oldCameraId + " , new="
                + newCameraId);
        mFocusView.onDispatch();
        onSwitchCameraIconSetting();
    }

    /**
     * With fewer than two flash modes the flash button is hidden (see onModeChanged). The
     * switch-camera button then loses its centring and gets the settings-button bottom margin as a
     * top margin. Otherwise it is centred. The existing layout params object is changed in place.
     */
    public void onSwitchCameraIconSetting(){
        RelativeLayout.LayoutParams uiSwitchCameraParam = (RelativeLayout.LayoutParams)mRCameraUIManager.mSwitchCameraButton.getLayoutParams();
        if(mCameraModel.getSupportedFlashList() == null ||
           mCameraModel.getSupportedFlashList().size() < 2){
           uiSwitchCameraParam.removeRule(RelativeLayout.CENTER_IN_PARENT);
           if(uiSwitchCameraParam instanceof ViewGroup.MarginLayoutParams){
              ((ViewGroup.MarginLayoutParams) uiSwitchCameraParam).setMargins(0,(int) getResources().getDimension(R.dimen.button_settings_margin_bottom),0,0);
           }
        }
        else
           uiSwitchCameraParam.addRule(RelativeLayout.CENTER_IN_PARENT);
    }

    @Override
    public void onModeChanged(CameraModel.Mode oldMode, CameraModel.Mode newMode) {
        Log.d(TAG, "onModeChanged old=" + oldMode + " , new=" + newMode);
        mCurrentMode = newMode;

        if (mCurrentMode == CameraModel.Mode.AUTO)
            mRCameraUIManager.setMode(ViewMode.CAMERA);
        else if (mCurrentMode == CameraModel.Mode.VIDEO)
            mRCameraUIManager.setMode(ViewMode.VIDEO);

        // need to check the actual status first
        if (mUserSettings != null)
            mRCameraUIManager.setFlash(FlashButton.FlashState.values()[mUserSettings
                    .getFlashState()]);

        int flashNum = mCameraModel.getNumberOfCameras();
        if (flashNum <= 1)
            mRCameraUIManager.setSwitchButtonInvisible();

        int zoomBarVisibility = (mZoomController.isZoomSupported() && CameraCustomizeFeature.isSupportZoom()[mCurrentCameraId])
                        ? View.VISIBLE : View.INVISIBLE;
        mRCameraUIManager.setUIComponentVisibility(
                zoomBarVisibility, RCameraUIManager.UIComponent.UI_ZoomBar);

        int flashButtonVisibility = (mCameraModel.getSupportedFlashList() != null && mCameraModel.getSupportedFlashList().size() > 1) ? View.VISIBLE
                : View.INVISIBLE;
        mRCameraUIManager.setUIComponentVisibility(
                flashButtonVisibility, RCameraUIManager.UIComponent.UI_FlashButton);

        // sync flash state, should sync when mode changed in mRCameraUIManager
        sendDeviceSync();
    }

    @Override
    public void onFlashChanged(FlashButton.FlashState newState) {
        mUserSettings.setFlashState(newState.ordinal());
        
        mRCameraUIManager.setFlash(newState);
        if (mGATracker != null) {
            String label = addFlashStateDatail(String.valueOf(newState));
            mGATracker.addDatail("Setting", "Flash", label);
        }
        // sync flash state, should sync when flash chang in UI
        sendDeviceSync();
    }

    /**
     * Works out a label only when given null. In video mode a stored FLASH_ON becomes
     * "FLASH_TORCH"; otherwise the stored ordinal is used as text, for example "2". Any non-null
     * label, including the empty string, is returned unchanged.
     */
    public String addFlashStateDatail(String label) {
        if (label == null) {
            FlashButton.FlashState state = FlashButton.FlashState.values()[mUserSettings
                    .getFlashState()];
            if (mCurrentMode == CameraModel.Mode.VIDEO
                    && state == FlashButton.FlashState.FLASH_ON)
                label = "FLASH_TORCH";
            else
                label = String.valueOf(mUserSettings.getFlashState());
        }
        return label;
    }

    @Override
    public void onVideoProfileChanged(CamcorderProfile oldProfile,
            CamcorderProfile newProfile) {

    }

    // /////////////////////////////// ZoomController.ZoomControllerListener
    @Override
    public void onZoomChanged(View v, int zoomIndex) {
        mZoomController.setZoom(zoomIndex);
    }

    @Override
    public void onZoomChanged(int zoom) {
        mRCameraUIManager.updateZoom(zoom);
    }

    @Override
    public void onMaxZoomChanged(int maxZoom) {
        mRCameraUIManager.setMaxZoom(maxZoom);
    }

    // /////////////////////////////// end of
    // ZoomController.ZoomControllerListener

    public void onDismissCling(View v) {
        mCling.onDismissCling(v);
        if (v.getId() == R.id.cling_dismiss_about_page)
            showGooglePlay();
    }

    public void showGooglePlay() {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
        startActivityWithAnimation(intent);
    }

    private void startActivityWithAnimation(Intent intent) {
        // Opens the target with no enter animation and plays a fade-out for this activity.
        if (this != null) {
            this.startActivity(intent);
            this.overridePendingTransition(0,
                    R.anim.startactivity_fade_out);
        }
    }

    @Override
    public void onSwitchModeViewClicked(View switchModeButton) {
        if (mCurrentMode == CameraModel.Mode.AUTO) {
            mCameraModel.setMode(CameraModel.Mode.VIDEO);
        } else if (mCurrentMode == CameraModel.Mode.VIDEO) {
            mCameraModel.setMode(CameraModel.Mode.AUTO);
        }
    }

    @Override
    public void onCaptureButtonClicked(View switchModeButton) {
        mPrepareCapture = false;
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // service for Enabling or Disabling the capture sound for video
        boolean needToDisableVideoCaptureSound = (mCurrentMode == CameraModel.Mode.VIDEO)
                | (!mCurrentCameraInfo.canDisableShutterSound && CameraCustomizeFeature.isSupportSupportShutterSound());
        if (needToDisableVideoCaptureSound
                && !mUserSettings.isEnableCameraSoundServices()) {
            disableVideoCaptureSound();
        }

        if (mCameraModel.isCapturing()) {
            mCameraModel.stopCapture();
            // The gallery icon is blocked for the length of a recording and unblocked when it
            // stops.
            if (mCurrentMode == CameraModel.Mode.VIDEO) {
                mRCameraUIManager.setGalleryIconClickable(true);
            }
        } else {
            if (mCurrentMode == CameraModel.Mode.VIDEO) {
                mRCameraUIManager.setGalleryIconClickable(false);
            }

            if (mCameraModel.isFaceDetecting()) {
                if (mCameraModel.isFocusing()) { // prepare to capture
                    mPrepareCapture = true;
                } else {
                    if (mCurrentMode == CameraModel.Mode.AUTO) {
                        showShutterCloseAnimation();
                    }
                    mCameraModel.startCapture();
                }
            } else {
                if (mCameraModel.isAutoFocusMode()) {
                    mPrepareCapture = true;
                    mCameraModel.startAutoFocus();
                } else {
                    if (mCurrentMode == CameraModel.Mode.AUTO) {
                        showShutterCloseAnimation();
                    }
                    mCameraModel.startCapture();
                }
            }
        }
        if (mGATracker != null)
            mGATracker.addDatail();
    }

    @Override
    public void onSwitchCameraButtonClicked(View switchCameraButton) {
        if (mCameraModel != null) {
            mCameraModel.switchCamera();
        }
    }

    /**
     * The close animation is reset before it plays, so each shot starts it from the beginning. The
     * open animation brings the view to the front first, so it draws above the review that
     * onJpegCallback shows next.
     */
    protected void showShutterCloseAnimation() {
        if(mShutterAnimationView != null){
            mShutterAnimationView.initShutterAnimation();
            mShutterAnimationView.playCloseShutterAnimation();
        }
    }

    protected void showShutterOpenAnimation() {
        if(mShutterAnimationView != null){
            mShutterAnimationView.bringToFront();
            mShutterAnimationView.playOpenShutterAnimation();
        }
    }

    @Override
    public void onCountDownButtonClicked(View countDownButton) {
        int countDownSec = mUserSettings.getCountDownSec();

        switch (countDownSec) {
        case 0:
            mUserSettings.setCountDownSec(5);
            mRCameraUIManager.setCountDown(CaptureBarView.CountDown.SEC_5);
            if (mGATracker != null)
                mGATracker.addDatailCountDown("CountDown", "ON");
            break;
        case 5:
            mUserSettings.setCountDownSec(0);
            mRCameraUIManager.setCountDown(CaptureBarView.CountDown.OFF);
            if (mGATracker != null)
                mGATracker.addDatailCountDown("CountDown", "OFF");
            break;
        default:
            mRCameraUIManager.setCountDown(CaptureBarView.CountDown.OFF);
            break;
        }
        // sync count down time, should update time when user change it in UI
        sendDeviceSync();
    }

    @Override
    public void onCountDownTimeUpdate(int remain) {

        if (null != mRemoteManager && null != mRemoteManager.getRemoteController())
            mRemoteManager.getRemoteController().updateCountDownTime(remain,
                    mRCameraUIManager.isCountDowning());
    }

    @Override
    public void onPhotoReviewDismiss() {
        if (mRemoteManager != null && mRemoteManager.getRemoteController() != null)
            mRemoteManager.getRemoteController().action(RemoteCommands.ACTION_DISMISS_PHOTOREVIEW, null);
    }

    @Override
    public void onSettingsButtonCheckChanged(View countDownButton,
            boolean isChecked) {

        if (isChecked) {
            mSettingsListView.setVisibility(View.VISIBLE);
            // Opening the list clears the settings notification count.
            SettingNotification.setCountOfKey(this, SettingNotification.KEY_SETTING, 0);
        } else {
            mSettingsListView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onFlashButtonToggled() {
        if (mCameraModel != null)
            mCameraModel.onFlashButtonToggled();
        if (mGATracker != null) {
            String label = addFlashStateDatail("");
            mGATracker.addDatail("Setting", "Flash", label);
        }
    }

    /**
     * Called from the handler with the recording time. The watch and the on-screen time are
     * updated together, and only when a remote controller exists.
     */
    private void onUpdateRecordingTime(long time) {
        if (mRCameraUIManager != null && mRemoteManager != null && mRemoteManager.getRemoteController() != null) {
            mRemoteManager.getRemoteController().sendRecordingTime(time);
            mRCameraUIManager.setRecordingTime(time);
        }
    }

    // /////////////////////////////////////////////////////
    public void onSettingsItemClicked(SettingsItem item) {
        Log.d(TAG, "onSettingsItemClicked " + item.getType());
        switch (item.getType()) {
        case LOCATION:
            break;
        case TWIST_WATCH_TO_SHOT:
            break;
        case MUTE_SOUND:
            break;
        case TUTORIAL:
            break;
        case USER_FEEDBACK:
            break;
        case ENCOURAGE_US:
            break;
        default:
            break;
        }
    }

    // /////////////////////////////////////////////////////
    @Override
    public void onBackPressed() {
        // Back first closes the settings list, then closes an open tutorial page and tells the
        // watch. Only when neither is showing does it leave the activity.
        if (mSettingsListView.getVisibility() == View.VISIBLE) {
            mRCameraUIManager.performSettingsButtonClick();
        } else if (mCling != null && mCling.isClingShown()) {
            mCling.onDismissClingPage();
            sendOpenTutorialOnWear(false);
        } else {
            super.onBackPressed();
        }
    }

    // /////////////////////////////////////////////////////
    // LocationServices.LocationServicesListener

    @Override
    public void onLocationChanged(Location location) {
        // Each fix is stored for updateViews and onItemClick, handed to the model (so it can go
        // with captures), shown as LOCATED and synced to the watch.
        Log.d(TAG, "onLocationChanged " + location.getProvider() + ", lat"
                + location.getLatitude() + "," + location.getLongitude());
        mLastLocation = location;
        mCameraModel.setLocation(mLastLocation);
        mRCameraUIManager.showInfoLocation(RCameraUIManager.LocationInfo.LOCATED);
        sendDeviceSync();
    }

    @Override
    public void onItemClick(AdapterView< ? > parent, View view, int position, long id) {
        SettingsItem item = (SettingsItem) mSettingsListAdapter.getItem(position);
        boolean isTipShown = false;
        switch (item.getType()) {
        // Re-arms the permission-denied dialog for this round. A checked item turns location off
        // everywhere. An unchecked one turns the setting on, then asks for system location if it
        // is off, or starts the listener. Without the fine-location permission it requests it and
        // returns early. The list refresh, sync and logging then happen in
        // onRequestPermissionsResult instead.
        case LOCATION:
            showLoctionPermissionDialog = true;
            LocationSettingsItem locationItem = (LocationSettingsItem) item;
            if (locationItem.isChecked()) 
            {
                mUserSettings.setEnableLocationServices(false);
                mLocationServices.disable();
                mCameraModel.setLocation(null);
                mRCameraUIManager.showInfoLocation(RCameraUIManager.LocationInfo.OFF);
            }
            else
            {
                mUserSettings.setEnableLocationServices(true);
                if (!LocationServices.isLocationSettingsEnabled(this)){
                    showLocationDialog();
                    mRCameraUIManager.showInfoLocation(RCameraUIManager.LocationInfo.OFF);
                }
                else{
                    if (!Utility.shouldShowRequestlastPermissionDailog(this))
                        mRCameraUIManager.showInfoLocation(RCameraUIManager.LocationInfo.OFF);
                    if (!mLocationServices.isEnabled()) { // gps listener is
                        if(!Utility.hasPermission(this,android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                            mController.requireLocationPermission();
                            return;
                        }
                        else
                            mLocationServices.enable();
                    }
                    mRCameraUIManager.showInfoLocation((mLastLocation == null) ?
                            RCameraUIManager.LocationInfo.LOCATING : RCameraUIManager.LocationInfo.LOCATED);
                    isTipShown = true;
                }
            }
            mSettingsListAdapter.notifyDataSetChanged();
            sendDeviceSync();
            break;
        case TWIST_WATCH_TO_SHOT:
            TwistWatchToShotSettingsItem twistWatchItem = (TwistWatchToShotSettingsItem) item;
            // The stored setting is set to the opposite of the item's checked state, which is the
            // toggle, and the result goes to the watch.
            mUserSettings.setEnableTwistWatchToShotServices(!twistWatchItem.isChecked());
            mSettingsListAdapter.notifyDataSetChanged();
            sendSwitchTwistToShot(mUserSettings.isEnableTwistWatchToShotServices());
            isTipShown = twistWatchItem.isChecked();
            break;
        case MUTE_SOUND:
            MuteSoundSettingsItem muteSoundItem = (MuteSoundSettingsItem) item;
            // Toggled the same way as the twist item. It is applied to the camera only when the
            // camera can disable its shutter sound itself; otherwise the setting only affects the
            // muting around video capture.
            mUserSettings.setCameraSoundServicesState(!muteSoundItem.isChecked());
            isTipShown = muteSoundItem.isChecked();
            SettingNotification.setCountOfKey(this, "Setting.CameraSound", 0);
            mSettingsListAdapter.notifyDataSetChanged();
            if (mCurrentCameraInfo.canDisableShutterSound)
                updateCameraSoundState();
            break;
        case TUTORIAL:
            mCling.showCling(Cling.Page._tutorial_beginning);
            // Starting the tutorial or the about page also closes the settings list, so the page
            // is not hidden behind it.
            if (mSettingsListView.getVisibility() == View.VISIBLE) {
                mRCameraUIManager.performSettingsButtonClick();
            }
            break;
        case USER_FEEDBACK:
            mUserfeedback = new UserFeedback(this);
            SettingNotification.setCountOfKey(this, "Setting.UserFeedback", 0);
            mSettingsListAdapter.notifyDataSetChanged();
            break;
        case ENCOURAGE_US:
            mCling.showCling(Cling.Page._cling_about_page);
            SettingNotification.setCountOfKey(this, "Setting.Encourage", 0);
            mSettingsListAdapter.notifyDataSetChanged();
            if (mSettingsListView.getVisibility() == View.VISIBLE) {
                mRCameraUIManager.performSettingsButtonClick();
            }
            break;
        case ABOUT:
            SettingNotification.setCountOfKey(this, "Setting.About", 0);
            Intent intent = new Intent(this, MainPreferenceActivity.class);
            startActivity(intent);
            break;
        default:
            break;
        }
        if (mGATracker != null) {
            mGATracker.addDatail(item, isTipShown);
        }
    }

    /**
     * Both location prompts are recognised in onClick by their title resource id.
     */
    private void showFirstLocationDialog() {
        showAlertDialog(
            R.string.remember_location_title,
            R.string.remember_location_prompt,
            DialogControl.DialogStyle.ID_YESNOTHANKYOU);
    }

    private void showLocationDialog() {
        showAlertDialog(
            R.string.dialog_title_information,
            R.string.msg_gps_is_disabled,
            DialogControl.DialogStyle.ID_YESNOTHANKYOU);
    }

    // /////////////////////////////////////////////////////
    @Override
    protected void onRestart() {
        // After returning from another activity, such as the system location settings, the list
        // and the status icons are redrawn from the stored settings.
        super.onRestart();

        Log.d(TAG, "onRestart");
        // Redirect to the permission check when required permissions are missing
        if(!Utility.hasRequiredPermissions(getApplicationContext()))
            redictToRequesetPeremission();
        else {
            mSettingsListAdapter.notifyDataSetChanged();
            updateViews();
        }
    }

    public CameraModel.Mode getCurrentMode() {
        return mCurrentMode;
    }

    @Override
    public void onShowCling(Cling.Page page) {

        if (Cling.Page._tutorial_beginning == page) {
            sendOpenTutorialOnWear(true);
        }
    }

    @Override
    public void onDismissCling(Cling.Page page) {
    }

    @Override
    public void onCloseCling(Cling.Page page) {
        sendOpenTutorialOnWear(false);
        if (!mIsTutorialFirstRun) {
            mIsTutorialFirstRun = true;
            showFirstLocationDialog();
        }
    }

    /**
     * True lets the permission-denied dialog show. Pressing OK on that dialog clears it, and the
     * next tap on the location item sets it again.
     */
    private boolean showLoctionPermissionDialog = true;
    @Override
    public void onClick(DialogControl view, int id, DialogControl.DialogButton button) {

        switch (button) {
        case BTN_OK:
            if (id == R.string.grant_location_permission_tital) {
                mUserSettings.setEnableLocationServices(true);
                mController.showAppSetting();
                showLoctionPermissionDialog = false;
            }
            break;

        case BTN_YES:
            if (id == R.string.remember_location_title
                    || id == R.string.dialog_title_information) {
                mUserSettings.setEnableLocationServices(true);
                if (!LocationServices.isLocationSettingsEnabled(this)) {
                    Intent intent = new Intent(
                            android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
                updateSettingItem();
                mSettingsListAdapter.notifyDataSetChanged();
                updateViews();
            }
            break;

        case BTN_CANCEL:
            if (id == R.string.grant_location_permission_tital) {
                mLocationServices.disable();
                mCameraModel.setLocation(null);
                mRCameraUIManager.showInfoLocation(RCameraUIManager.LocationInfo.OFF);
            }
            break;

        case BTN_NOTHANKYOU:
            if (id == R.string.remember_location_title
                    || id == R.string.dialog_title_information) {
                mUserSettings.setEnableLocationServices(false);
            }
            
            if (id == R.string.alert_nozenwatchpaired_title){
                    // show message and finish app
                Bundle bundle = new Bundle();
                bundle.putString(Utility.MSG_KEY_FINISH_APP, "no zenwatch paired");
                Message closeMsg = Utility.generateMessage(bundle,
                        0,
                        0,
                        Utility.MSG_FINISH_APP);
                mHandler.sendMessage(closeMsg);
            }
            break;

        default:
            break;
        }

        if (mAlertDialog != null) {
            mOrientationEventListener.removeRotatableFromList(mAlertDialog);
            mAlertDialog.dismissDialog();
            mAlertDialog.onDispatch();
            mAlertDialog = null;
        }

        super.onClick(view, id, button);
    }

    @Override
    public void onGalleryButtonClicked(View view) {
        mController.showGalleryApp(this,mLastUri);
    }


    // /////////////////////////////////////////////////////
    // ImageGetter.Callback
    @Override
    public void onThumbnailCallback(Bitmap bmp, String mimeType, boolean animation) {
        // A thumbnail arrived. It clears the failure count and the waiting state, sets the icon,
        // and marks later icons as updates.
        Log.v(TAG, "onThumbnailCallback bmp=" + (bmp == null ? "null" : bmp));
        sThumbnailRetryCount = 0;
        if (mRCameraUIManager != null) {
            mRCameraUIManager.setGalleryIconWaiting(false);
            mRCameraUIManager.setGalleryIcon(bmp, mGalleryUpdateInitialised, animation);
        }
        mGalleryUpdateInitialised = true;
    }

    @Override
    public void onThumbnailFailed(Bitmap bmp, String mimeType, boolean animation) {
        Log.v(TAG, "onThumbnailFailed bmp=" + (bmp == null ? "null" : bmp));
        if (mRCameraUIManager != null) {
            mRCameraUIManager.setGalleryIconWaiting(false);
            mRCameraUIManager.setGalleryIcon(bmp, mGalleryUpdateInitialised, false);
        }
        if (sThumbnailRetryCount < 3) {
            Log.v(TAG, "onThumbnailFailed retry=" + sThumbnailRetryCount);
            sThumbnailRetryCount++;
        } else {
            sThumbnailRetryCount = 0;
        }
    }

    /**
     * Registers this activity as the getter's callback, so thumbnail results come back through
     * onThumbnailCallback and onThumbnailFailed. Passing null just clears the field.
     */
    public void setImageGetter(ImageGetter getter) {
        mImageGetter = getter;
        if (mImageGetter != null)
            mImageGetter.setCallback(this);
    }

    public ImageGetter getImageGettter() {
        return mImageGetter;
    }
    // /////////////////

    // ////////////////////////////////////////
    private void prepareDisplaySize() {
        // Hands the model the display's usable size in pixels and its density.
        Display display = getWindowManager().getDefaultDisplay();
        Point dSize = new Point();
        Point rSize = new Point();
        display.getSize(dSize);
        display.getRealSize(rSize);
        mCameraModel.setDisplaySize(dSize.x, dSize.y,
                getResources().getDisplayMetrics().density);
    }

    // ////////////////////////////////////////////
    private void updateGalleryIcon() {
        String filepath = null;
        if (mImageGetter == null)
            return;
        ContentResolver cr = getContentResolver();
        Uri uri = null;
        long[] miscData = new long[2];
        Object[] objData = new Object[1];
        objData[0] = filepath;
        String bucketId = mCameraModel.getImageBucketId();
        if (mCurrentMode == CameraModel.Mode.VIDEO) {
            uri = ImageStorage.getLastestVideoUri(cr, ImageStorage.sBucketId, null, objData);
            mLastUri = uri;
            if (uri != null) {
                filepath = (String) objData[0];
                mImageGetter.addThumbnail(uri, filepath, -1, false);
            } else if (uri == null && mCameraModel.isVideoCaptureIntentMode()) {
                onThumbnailCallback(null, VIDEO_, false);
            }
        } else {
            boolean first = (!mImageStorage.isInitialised());
            if (first) {
                uri = ImageStorage.getLatestImageUri(cr, bucketId, miscData, objData);
                mLastUri  = uri;
            }
            if (uri == null) {
                bucketId = null;
                uri = ImageStorage.getLatestImageUri(cr, bucketId, miscData, objData);
                mLastUri = uri;
            }
            if (uri != null) {
                filepath = (String) objData[0];
                // Images pass their stored orientation; videos pass -1 as the degree.
                mImageGetter.addThumbnail(uri, filepath, (int) miscData[1], false);
            } else if (uri == null && mCameraModel.isImageCaptureIntentMode()) {
                onThumbnailCallback(null, IMAGE_, false);
            } else {
                Log.v(TAG, "base, updateGalleryIcon try video thumbnail");
                uri = ImageStorage.getLastestVideoUri(cr, ImageStorage.sBucketId, null, objData);
                mLastUri = uri;
                if (uri != null) {
                    filepath = (String) objData[0];
                    mImageGetter.addThumbnail(uri, filepath, -1, false);
                } else {
                    onThumbnailCallback(null, IMAGE_, false);
                    mCameraModel.storeImageBucketId(bucketId);
                }
            }
        }
    }

    private void updateSettingItem() {
        // Brings location in line with the stored setting, and only when that setting is on. With
        // system location on, a stopped listener is started, or the permission is requested first.
        // With system location off, the prompt and OFF are shown only once the tutorial has run,
        // so the prompt does not stack on the first tutorial.
        if (mUserSettings.isEnableLocationServices()) {
            if(LocationServices.isLocationSettingsEnabled(this)){
                if(!mLocationServices.isEnabled()){
                    if(!Utility.hasPermission(this,android.Manifest.permission.ACCESS_FINE_LOCATION))
                        mController.requireLocationPermission();
                    else
                        mLocationServices.enable();
                }
            } else if (mUserSettings.isTutorialFirstRun()) {
                showLocationDialog();
                mRCameraUIManager.showInfoLocation(RCameraUIManager.LocationInfo.OFF);
            }
        }
    }

    /**
     * Passes the stored sound setting straight to the camera. Callers only do this for cameras
     * that can disable their shutter sound.
     */
    private void updateCameraSoundState() {
        if (mUserSettings.isEnableCameraSoundServices())
            mCameraModel.setCameraSound(true);
        else
            mCameraModel.setCameraSound(false);
    }
    // mute video shutter sound
    private void disableVideoCaptureSound(){
         // On ring-stream devices the current ring volume is saved into the static
         // sShutterSoundLevel before it is zeroed, and enableVideoCaptureSound writes it back. A
         // volume still saved from an earlier press whose restore is pending is kept, since the
         // ring volume is zero by then. Other devices mute the music and notification streams.
         if (CameraCustomizeFeature.getRingTypeforVideoCaptureSound() == AudioManager.STREAM_RING){
            if (sShutterSoundLevel < 0)
                sShutterSoundLevel = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
            mAudioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
         }
         else{
            int[] st_array = {AudioManager.STREAM_MUSIC, AudioManager.STREAM_NOTIFICATION};
            int st_array_length = st_array.length;
            for (int i = 0; i < st_array_length; i++)
                mAudioManager.setStreamMute(st_array[i], true);
         }
    }
    // enable video shutter sound
    private void enableVideoCaptureSound(){
        // Mirrors disableVideoCaptureSound and must make the same stream choice, or a stream stays
        // muted. A second delayed restore finds sShutterSoundLevel back at -1 and does nothing.
        if (CameraCustomizeFeature.getRingTypeforVideoCaptureSound() == AudioManager.STREAM_RING) {
            if (sShutterSoundLevel >= 0)
                mAudioManager.setStreamVolume(AudioManager.STREAM_RING, sShutterSoundLevel, 0);
            sShutterSoundLevel = -1;
        } else{
            int[] st_array = {AudioManager.STREAM_MUSIC, AudioManager.STREAM_NOTIFICATION};
            for (int st : st_array)
                mAudioManager.setStreamMute(st, false);
        }
    }

    // Redirect to the permission check activity when required permissions are missing
    boolean mIsRedirectgToGrantPermission = false;
    /**
     * Set to false when a redirect happens; the code in this class never sets it back.
     */
    boolean mIsHavePermission = true;
    /**
     * When true, the extras and action of mNewIntent are copied into the redirect intent.
     */
    boolean mIsOnNewIntent = false;
    private Intent mNewIntent = null;
    /**
     * Opens the permission activity at most once until onRequestPermissionsResult clears the
     * guard. Capture requests from other apps (image or video capture actions) start it for a
     * result, so this activity stays and can reply to the caller. Any other launch starts it with
     * needRestartApp and finishes this activity.
     */
    private void redictToRequesetPeremission(){

        // avoid repeated permission requests
        if(mIsRedirectgToGrantPermission == false){
            mIsHavePermission = false;
            mIsRedirectgToGrantPermission = true;
            Intent appIntent = getIntent();
            String action = null;
            if(appIntent != null)
                action = appIntent.getAction();
            boolean isRequestFromIntent= false;

            if(action != null && (action.equals(MediaStore.ACTION_IMAGE_CAPTURE) || action.equals(MediaStore.ACTION_VIDEO_CAPTURE)))
                isRequestFromIntent = true;

            Intent intent = new Intent();
            intent.setClass(this , PeremissionCheckActivity.class);

            intent.putExtra("isNewIntent",mIsOnNewIntent);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if(mIsOnNewIntent){
                intent.putExtras(mNewIntent);
                intent.putExtra("intentAction",mNewIntent.getAction());
            }
            if(isRequestFromIntent)
               startActivityForResult(intent, RCameraAppController.REQUEST_PERMISSION);
            else{
                intent.putExtra("needRestartApp",true);
                 startActivity(intent);
                 finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        if (requestCode == REQUEST_FIN_LOCATION_PERMISSION_CODE) {

            if (Utility.hasPermission(getApplicationContext(),android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                mLocationServices.enable();
                mRCameraUIManager.showInfoLocation((mLastLocation == null) ?
                        RCameraUIManager.LocationInfo.LOCATING:RCameraUIManager.LocationInfo.LOCATED);
            } else if (!shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)&&
                        !mController.isShouldShowRequestLocationPermissionRationale()) {
                mUserSettings.setEnableLocationServices(false);
                mLocationServices.disable();
                mCameraModel.setLocation(null);
                mRCameraUIManager.showInfoLocation(RCameraUIManager.LocationInfo.OFF);
                showLoctionPermissionDialog();
            }else if(!Utility.hasPermission(getApplicationContext(),android.Manifest.permission.ACCESS_FINE_LOCATION)){
                mUserSettings.setEnableLocationServices(false);
                mLocationServices.disable();
                mCameraModel.setLocation(null);
                mRCameraUIManager.showInfoLocation(RCameraUIManager.LocationInfo.OFF);
            }

            mSettingsListAdapter.notifyDataSetChanged();
            updateViews();
            mController.setmIsRequestingPermission(false);

        }
        mIsRedirectgToGrantPermission = false;
    }

    /**
     * Shown only while armed (see its field). The settings list is closed first so the dialog is
     * not drawn under it.
     */
    public void showLoctionPermissionDialog(){
        if(showLoctionPermissionDialog){
            if (mSettingsListView.getVisibility() == View.VISIBLE) {
                mRCameraUIManager.performSettingsButtonClick();
            }
            showAlertDialog(
                R.string.grant_location_permission_tital,
                R.string.grant_location_permission_descropt,
                DialogControl.DialogStyle.ID_OKCANCEL);
        }
    }

    // ////////////////////////////////////////
    // remote control from the wear device

    @Override
    protected RemoteListenerActionReceiverBase getActionReceiver() {
        return new RemoteListenerActionReceiver();
    }

    /**
     * Turns broadcasts from the watch into the same handlers the on-screen buttons use. Capture,
     * mode and countdown go through the UI manager's perform methods, so they behave the same as
     * taps.
     */
    public class RemoteListenerActionReceiver extends RemoteListenerActionReceiverBase {

        private static final String TAG = "RCamera-RemoteListenerActionReceiver";

        public RemoteListenerActionReceiver() {
            super();
            mIntentFilter.addAction(Utility.ACTION_CAPTURE);
            mIntentFilter.addAction(Utility.ACTION_ZOOM_IN);
            mIntentFilter.addAction(Utility.ACTION_ZOOM_IN_PRESSED);
            mIntentFilter.addAction(Utility.ACTION_ZOOM_OUT);
            mIntentFilter.addAction(Utility.ACTION_ZOOM_OUT_PRESSED);
            mIntentFilter.addAction(Utility.ACTION_ZOOMING_STOP);
            mIntentFilter.addAction(Utility.ACTION_CHANGE_MODE);
            mIntentFilter.addAction(Utility.ACTION_COUNT_DOWN);
            mIntentFilter.addAction(RemoteCommands.ACTION_DISMISS_PHOTOREVIEW);
            mIntentFilter.addAction(RemoteCommands.ACTION_TOGGLE_FLASH_BUTTON);
            mIntentFilter.addAction(RemoteCommands.ACTION_SWITCH_CAMERA_BUTTON);
        }

        @Override
        public void onReceive(Context context, final Intent intent) {
            Log.d(TAG, "onReceive intent=" + intent.getAction());
            super.onReceive(context, intent);
            if (mHandler == null || mRCameraUIManager == null || mZoomController == null)
                return;
            if (Utility.ACTION_CAPTURE.equals(intent.getAction())) {
                if (mPhotoReview != null
                        && mPhotoReview.isResultReviewing()) {
                    // ignore click event
                } else {
                    mRCameraUIManager.performCaptureButtonClick();

                    // set capture button highlight
                    if (mCurrentMode == CameraModel.Mode.AUTO
                            && mRCameraUIManager.getCountDown() == CaptureBarView.CountDown.OFF) {
                        mRCameraUIManager.setCaptureButtonHighlight(true);
                    }
                }
            } else if (Utility.ACTION_ZOOM_IN.equals(intent.getAction())) {
                onZoomInButtonClicked();
            } else if (Utility.ACTION_ZOOM_IN_PRESSED.equals(intent.getAction())) {
                onZoomInButtonLongClicked();
            } else if (Utility.ACTION_ZOOM_OUT.equals(intent.getAction())) {
                onZoomOutButtonClicked();
            } else if (Utility.ACTION_ZOOM_OUT_PRESSED.equals(intent.getAction())) {
                onZoomOutButtonLongClicked();
            } else if (Utility.ACTION_ZOOMING_STOP.equals(intent.getAction())) {
                mZoomController.stopZooming();
            } else if (Utility.ACTION_CHANGE_MODE.equals(intent.getAction())) {
                mRCameraUIManager.performSwitchModeButtonClick();
            } else if (Utility.ACTION_COUNT_DOWN.equals(intent.getAction())) {
                mRCameraUIManager.performCountDownButtonClick();
            }  else if (RemoteCommands.ACTION_DISMISS_PHOTOREVIEW.equals(intent.getAction())) {
                mPhotoReview.onDismiss();
            } else if (RemoteCommands.ACTION_TOGGLE_FLASH_BUTTON.equals(intent.getAction())) {
                onFlashButtonToggled();
            } else if (RemoteCommands.ACTION_SWITCH_CAMERA_BUTTON.equals(intent.getAction())) {
                onSwitchCameraButtonClicked(null);
            } else {
                Log.e(TAG, "onReceive unknow action : "
                        + intent.getAction());
            }
        }
    }

    @Override
    protected MainHandlerBase createMainHandler() {
        return new MainHandler(this);
    }

    /**
     * Handles this activity's three messages after the base handler has seen each message. It
     * casts the base class's activity reference to reach the private methods.
     */
    private static class MainHandler extends MainHandlerBase {
        public MainHandler(RemoteBaseActivity remoteBaseActivity) {
            super(remoteBaseActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case Utility.MSG_UPDATE_RECORD_TIME:
                Bundle b = (Bundle) msg.obj;
                ((RCameraActivity) mRCamera).onUpdateRecordingTime(b.getLong("record-time"));
                break;
            case Utility.MSG_UPDATE_GALLEERY_ICON:
                ((RCameraActivity) mRCamera).updateGalleryIcon();
                break;
            case Utility.MSG_ENABLE_CAMERA_VIDEO_SOUND:
                ((RCameraActivity) mRCamera).enableVideoCaptureSound();
                break;
            default:
                break;
            }
        }
    }

    @Override
    protected RemoteManager getRemoteManagerInstance() {
        return RemoteManager.getInstance(this, true, mCameraModel);
    }

    @Override
    protected void ackStartApp(Intent intent){
        mHandler.removeMessages(Utility.MSG_RETRY_START_APP);
        if (mAlertDialog != null
                && mAlertDialog.getDialogId() == R.string.reminid_waiting_for_response_title ) {
            if (mOrientationEventListener != null)
                mOrientationEventListener.removeRotatableFromList(mAlertDialog);
            mAlertDialog.dismissDialog();
            mAlertDialog.onDispatch();
            mAlertDialog = null;
        }

        checkDeviceState(intent);
    }

    @Override
    protected void showAlertDialog(int titleHeader, int prompt, DialogControl.DialogStyle ID_xxx) {
        super.showAlertDialog(titleHeader, prompt, ID_xxx);
        if (mAlertDialog != null && mOrientationEventListener != null) {
            mOrientationEventListener.addRotatableToList(mAlertDialog);
        }
    }

    /**
     * Like the other send helpers below, this silently does nothing when no remote controller
     * exists.
     */
    private void sendOpenTutorialOnWear(boolean value) {
        if (mRemoteManager != null && mRemoteManager.getRemoteController() != null) {
            Log.v(TAG, "sendOpenTutorialOnWear =" + value);
            DataMap data = new DataMap();
            data.putBoolean(RemoteCommands.ACTION_OPEN_TUTORIAL_ON_WEAR, value);
            mRemoteManager.getRemoteController().action(RemoteCommands.ACTION_OPEN_TUTORIAL_ON_WEAR, data);
        }
    }

    private void sendDeviceCaptureFinish(DataMap data) {
        if (mRemoteManager != null && mRemoteManager.getRemoteController() != null) {
            mRemoteManager.getRemoteController().action(RemoteCommands.ACTION_DEVICE_CAPTURE_FINISHED, data);
        }
    }

    private void sendDeviceRecordFinish(DataMap data) {
        if (mRemoteManager != null && mRemoteManager.getRemoteController() != null) {
            mRemoteManager.getRemoteController().action(RemoteCommands.ACTION_DEVICE_RECORD_FINISHED, data);
        }
    }

    private void sendSwitchTwistToShot(boolean isEnable) {
       if (mRemoteManager != null && mRemoteManager.getRemoteController() != null) {
            DataMap dataMap = new DataMap();
            dataMap.putBoolean(RemoteCommands.ACTION_SWITCH_TWIST_WATCH_TO_SHOT, isEnable);
            mRemoteManager.getRemoteController().action(RemoteCommands.ACTION_SWITCH_TWIST_WATCH_TO_SHOT, dataMap);
       }
    }

	/**
	 * Reports zoom support using the flag at index 0, whichever camera is open. sendDeviceSync
	 * then sends visibility based on the current camera id.
	 */
	private void sendCustomizeFeature() {
        DataMap dataMap = new DataMap();
        dataMap.putBoolean(RemoteCommands.KEY_CUSTOMIZE_SUPPORT_ZOOM, CameraCustomizeFeature.isSupportZoom()[0]);
        dataMap.putLong("time", System.currentTimeMillis());
         if (null != mRemoteManager && null != mRemoteManager.getRemoteController()) {
             mRemoteManager.getRemoteController().action(RemoteCommands.ACTION_CUSTOMIZE_FEATURE, dataMap);
         }
    }
}
