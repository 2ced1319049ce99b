/*
 * Connects the camera screen's views to one listener and keeps their shared state: capturing,
 * counting down, the view mode, location status and the gallery icon. The constructor finds each
 * view in the activity layout, registers this object for clicks and touches, and builds a
 * pinch-to-zoom detector and the gallery icon animator. User actions come back through onClick,
 * the zoom bar callback, the countdown callbacks and two inner touch listeners, and each is passed
 * on through a null-checked notify method. The activity drives the other direction by calling the
 * setters, which push a flag or mode into every affected sub-view, and calls onDispatch at the end
 * to release the animator.
 */
package com.teltario.rcamera.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.teltario.rcamera.CameraCustomizeFeature;
import com.teltario.rcamera.RCameraActivity;
import com.teltario.rcamera.Utility;
import com.teltario.rcamera.component.GalleryAnimationControl;
import com.teltario.rcamera.model.CameraModel;
import com.teltario.rcamera.settings.SettingsListView;
import com.teltario.rcamera2.R;

/**
 * Controller of camera UI
 */
public class RCameraUIManager implements View.OnClickListener, CountDownView.CountDownListener, ZoomBarView.ZoomBarViewListener, Rotatable {

    /**
     * Kept for view lookups, system services and the cast to RCameraActivity when a swipe on the
     * mode switcher is read.
     */
    private Activity mActivity;

    // Views
    private CameraPreview mCameraPreview;
    private CaptureBarView mCaptureBarView;
    private SwitchModeView mSwitchModeView;
    private ZoomBarView mZoomBarView;
    private CaptureButton mCaptureButton;
    private CountDownButton mCountDownButton;
    private FlashButton mFlashButton;
    private GalleryButton mGalleryButton;
    private SettingsButton mSettingsButton;
    /**
     * Public, unlike the other views, so outside code can reach the switch-camera button directly.
     */
    public SwitchCameraButton mSwitchCameraButton;
    private SettingsBarView mSettingsBarView;
    private RecordingInfoView mRecordingInfoView;
    private CountDownView mCountDownView;
    private InfoBarView mInfoBarView;
    private SettingsListView mSettingsListView;
    private PhotoReview mPhotoReview;

    /**
     * The only receiver of user actions; every notify method does nothing while this is null.
     */
    private RCameraUIManagerListener mRCameraUIManagerListener;

    /**
     * Set by setCaptureing; while true, a capture tap with a countdown selected skips the
     * countdown and goes straight to the listener.
     */
    private boolean mIsCaptureing = false;

    /**
     * True from onCountDownStarted until the countdown finishes or stops; while true, a capture
     * tap cancels the countdown.
     */
    private boolean mIsCountDowning = false;

    private CaptureBarView.CountDown mCurrentCountDown;

    /**
     * Read by getCountDown, which treats video mode as having no countdown.
     */
    private ViewMode mCurrentMode;

    private LocationInfo mLocationInfo = LocationInfo.OFF;

    public enum LocationInfo {
        OFF, LOCATING, LOCATED,
    }

    public interface RCameraUIManagerListener {

        void onGalleryButtonClicked(View view);

        void onCaptureButtonClicked(View view);

        void onCountDownTimeUpdate(int sec);

        void onCountDownButtonClicked(View view);

        void onFlashButtonToggled();

        void onSwitchCameraButtonClicked(View view);

        void onSettingsButtonCheckChanged(View view, boolean isChecked);

        void onSwitchModeViewClicked(View view);

        void onZoomChanged(View view, int zoom);

        void onPhotoReviewDismiss();
    }

    public enum UIComponent {
        UI_FlashButton, UI_ZoomBar, UI_SwitchCameraButton,
    }

    private ScaleGestureDetector mScaleGestureDetector;

    protected GalleryAnimationControl mGalleryAnimationControl = null;

    private boolean mIsWaitingGalleryAnimation = false;

    private CameraModel mCameraModel;

    /**
     * Holds the result of the last setGalleryIcon call and is set back to false by
     * clearGalleryIcon.
     */
    boolean mGalleryIconUpdated = false;

    /**
     * Every view is looked up by id, so the activity's content view must already hold these ids
     * before this runs.
     */
    public RCameraUIManager(Activity activity) {
        mActivity = activity;
        mCameraPreview = (CameraPreview) activity.findViewById(R.id.camera_preview);
        mCameraPreview.setOnClickListener(this);

        // Touches on the preview go to this detector through the touch listener set up next;
        // customizeUI may set it to null later.
        mScaleGestureDetector = new ScaleGestureDetector(activity,
                new CameraPreviewScaleGestureListener());
        mCameraPreview.setOnTouchListener(new CameraPreviewOnTouchListener());

        mCaptureBarView = (CaptureBarView) activity.findViewById(R.id.view_capture_bar);
        mSwitchModeView = mCaptureBarView.getSwitchModeView();
        mSwitchModeView.setOnTouchListener(new SwitchModeOnTouchListener());

        mCaptureButton = mCaptureBarView.getCaptureButton();
        mCaptureButton.setOnClickListener(this);
        mCountDownButton = mCaptureBarView.getCountDownButton();
        mCountDownButton.setOnClickListener(this);
        mGalleryButton = mCaptureBarView.getGalleryButton();
        mGalleryButton.setOnClickListener(this);

        mZoomBarView = (ZoomBarView) activity.findViewById(R.id.bar_zoom);
        mZoomBarView.setZoomBarViewListener(this);

        mSettingsBarView = (SettingsBarView) activity.findViewById(R.id.setting_area);
        mSettingsButton = mSettingsBarView.getSettingsButton();
        mFlashButton = mSettingsBarView.getFlashButton();
        mSwitchCameraButton = mSettingsBarView.getSwitchCameraButton();
        mSettingsButton.setOnClickListener(this);
        mFlashButton.setOnClickListener(this);
        mSwitchCameraButton.setOnClickListener(this);

        mRecordingInfoView = (RecordingInfoView) activity.findViewById(R.id.info_recording);

        mCountDownView = (CountDownView) activity.findViewById(R.id.view_count_down);
        mCountDownView.setCountDownListener(this);

        mInfoBarView = (InfoBarView) activity.findViewById(R.id.top_area);

        mSettingsListView = (SettingsListView) activity.findViewById(R.id.settings_list_view);

        mPhotoReview = (PhotoReview) activity.findViewById(R.id.view_photo_review);
        mPhotoReview.setOnClickListener(this);

        RotableMainLayout rotableMainLayout = (RotableMainLayout) activity
                .findViewById(R.id.main_layout);
        // In a portrait activity the main layout is turned 270 degrees, so the controls keep the
        // landscape arrangement.
        if (!Utility.isActivityLandscape(activity)) {
            rotableMainLayout.onOrientation(270);
        }

        customizeUI();

        mSettingsBarView.updateNewHintIcon();

        if (mCaptureBarView != null && mGalleryButton != null) {

            // The field starts as null, so a new control is built here and its waiting animation
            // is stopped, leaving the icon idle.
            if (mGalleryAnimationControl == null) {
                mGalleryAnimationControl = new GalleryAnimationControl(activity,
                        Utility.getUIRootLayout(activity),
                        mGalleryButton);
                mGalleryAnimationControl.stopWaitingAnimation();
            } else {
                mGalleryAnimationControl.resetGalleryIcon(mGalleryButton);
            }
            mIsWaitingGalleryAnimation = false;
        }

    }

    /**
     * Releases the static state of RotatableImageView and the gallery animator; after this every
     * gallery icon method does nothing, because each one checks for a null control.
     */
    public void onDispatch() {
        RotatableImageView.onDispatch();
        if(mGalleryAnimationControl != null){
            mGalleryAnimationControl.onDispatch();
            mGalleryAnimationControl = null;
        }
    }

    /**
     * Reapplies the portrait rotation from the constructor and lets the two views that depend on
     * display height measure it again.
     */
    public void resetOrientation() {
        RotableMainLayout rotableMainLayout = (RotableMainLayout) mActivity
                .findViewById(R.id.main_layout);

        if (!Utility.isActivityLandscape(mActivity)) {
            rotableMainLayout.onOrientation(270);
        }

        mRecordingInfoView.resetDisplayHeight(mActivity);
        mSettingsListView.resetDisplayHeight(mActivity);
    }

    /**
     * If the first flag from isSupportZoom is false, the zoom bar is marked unsupported and the
     * detector is set to null, so pinching the preview no longer zooms.
     */
    private void customizeUI() {
        if (!CameraCustomizeFeature.isSupportZoom()[0]) {
            mZoomBarView.setIsSupport(false);
            mScaleGestureDetector = null;
        }

    }

    public void setRCameraUIManagerListener(RCameraUIManagerListener listener) {
        mRCameraUIManagerListener = listener;
    }

    /**
     * The listener is cleared only if it is the one passed in, so an old owner cannot unhook a
     * newer listener.
     */
    public void removeRCameraUIManagerListener(RCameraUIManagerListener listener) {
        if (mRCameraUIManagerListener == listener) {
            mRCameraUIManagerListener = null;
        }
    }

    public void performCaptureButtonClick() {
        mCaptureButton.performClick();
    }

    /**
     * Calls the listener directly instead of performClick, because the mode switcher reports taps
     * through its touch listener, not a click listener.
     */
    public void performSwitchModeButtonClick() {
        notifySwitchModeButtonClicked(mSwitchModeView);
    }

    public void performCountDownButtonClick() {
        mCountDownButton.performClick();
    }

    public void performGalleryButtonClick() {
        mGalleryButton.performClick();
    }

    /**
     * The hint icon is refreshed a second time after the click, which already refreshes it in
     * onClick.
     */
    public void performSettingsButtonClick() {
        mSettingsButton.performClick();
        mSettingsBarView.updateNewHintIcon();
    }

    public void setCaptureButtonHighlight(boolean highlight) {
        if (mCaptureButton != null) {
            mCaptureButton.setSelected(highlight);
        }
    }

    public void setMode(ViewMode mode) {
        mCurrentMode = mode;
        mCaptureBarView.setMode(mode);
        mSettingsBarView.setMode(mode);
        mRecordingInfoView.setMode(mode);
        mInfoBarView.setMode(mode);
    }

    public void setFlash(FlashButton.FlashState flashState) {
        mFlashButton.setFlashState(flashState);
    }

    public void setSwitchButtonInvisible() {
        mSwitchCameraButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Values for the other components are ignored.
     */
    public void setUIComponentVisibility(int visibility, UIComponent uiComponent) {
        switch (uiComponent) {
            case UI_FlashButton:
                mFlashButton.setVisibility(visibility);
                break;
            case UI_ZoomBar:
                mZoomBarView.setVisibility(visibility);
                break;
            case UI_SwitchCameraButton:
                mSwitchCameraButton.setVisibility(visibility);
                break;
            default:
                break;
        }
    }

    /**
     * Returns INVISIBLE for any value the switch does not match.
     */
    public int getUIComponentVisibility(UIComponent uiComponent) {
        int visibility = View.INVISIBLE;
        switch (uiComponent) {
            case UI_FlashButton:
                visibility = mFlashButton.getVisibility();
                break;
            case UI_ZoomBar:
                visibility = mZoomBarView.getVisibility();
                break;
            case UI_SwitchCameraButton:
                visibility = mSwitchCameraButton.getVisibility();
                break;
            default:
                break;
        }
        return visibility;
    }

    public void setFlashButtonEnabled(boolean enabled) {
        mFlashButton.setEnabled(enabled);
    }

    public boolean getFlashEnabled() {
        return mFlashButton.isEnabled();
    }

    /**
     * call this method to prevent UI being clicked while capturing
     */
    public void setCaptureing(boolean isCaptureing) {
        // The flag is stored first and then sent to every sub-view; the capture button stays
        // highlighted for the whole capture.
        mIsCaptureing = isCaptureing;
        mCaptureBarView.setCaptureing(isCaptureing);
        mZoomBarView.setCaptureing(isCaptureing);
        mSettingsBarView.setCaptureing(isCaptureing);
        mRecordingInfoView.setCaptureing(isCaptureing);
        mInfoBarView.setCaptureing(isCaptureing);
        setCaptureButtonHighlight(mIsCaptureing);
    }

    /**
     * call this method to prevent UI being clicked while counting down
     */
    public void setCountDowning(boolean isCounting) {
        // Unlike setCaptureing, this flag does not reach the recording info view and does not
        // change the capture button highlight.
        mIsCountDowning = isCounting;
        mCaptureBarView.setCountDowning(isCounting);
        mZoomBarView.setCountDowning(isCounting);
        mSettingsBarView.setCountDowning(isCounting);
        mInfoBarView.setCountDowning(isCounting);
    }

    public boolean isCountDowning() {
        return mIsCountDowning;
    }

    /**
     * Only SEC_5 maps to a duration, 5 seconds; every other value gives the countdown view 0.
     */
    public void setCountDown(CaptureBarView.CountDown countDown) {
        mCurrentCountDown = countDown;
        mCaptureBarView.setCountDown(countDown);
        if (countDown == CaptureBarView.CountDown.SEC_5) {
            mCountDownView.setCountDownTime(5);
        } else {
            mCountDownView.setCountDownTime(0);
        }
    }

    public CaptureBarView.CountDown getCountDown() {
        // In video mode this always returns OFF, whatever is stored, so a capture tap in video
        // never starts a countdown.
        return mCurrentMode == ViewMode.VIDEO ? CaptureBarView.CountDown.OFF : mCurrentCountDown;
    }

    public void updateZoom(int zoom) {
        mZoomBarView.updateZoom(zoom);
    }

    public void setMaxZoom(int maxZoom) {
        mZoomBarView.setMaxZoom(maxZoom);
    }

    @Override
    public void onZoomChanged(View view, int zoom) {
        notifyZoomChanged(view, zoom);
    }

    public void setRecordingTime(long time) {
        mRecordingInfoView.setRecordingTime(time);
    }

    public void showInfoLocation(LocationInfo info) {
        mInfoBarView.showLocationInfo(info);
        mLocationInfo = info;
    }

    public LocationInfo getLocationState() {
        return mLocationInfo;
    }

    @Override
    public void onClick(View v) {
        // A tap on any other view while the settings list is open first toggles the settings
        // button and reports the new state, so the list closes before the tapped action runs.
        if(v != mSettingsButton){
            if(mSettingsButton.getIsCheck()){
                notifySettingsButtonCheckChanged(mSettingsButton, mSettingsButton.onClick());
            }
        }
        switch (v.getId()) {
            case R.id.button_flash:
                notifyFlashButtonToggled();
                break;
            case R.id.button_switch:
                notifySwitchCameraButtonClicked(mSwitchCameraButton);
                break;
            case R.id.button_settings:
                notifySettingsButtonCheckChanged(mSettingsButton, mSettingsButton.onClick());
                mSettingsBarView.updateNewHintIcon();
                break;
            case R.id.button_gallery:
                notifyGalleryButtonClicked(mGalleryButton);
                break;
            case R.id.button_capture:
                // Three cases: a running countdown is cancelled; an idle photo mode with a
                // countdown set restarts it at 5 seconds; in any other case, such as video mode,
                // no countdown, or a capture already running, the listener is told at once. For
                // example, in photo mode with SEC_5, the first tap starts the countdown and a
                // second tap within 5 seconds stops it, so no capture is reported.
                if (mIsCountDowning) {
                    mCountDownView.stopCountDown();
                } else if (!mIsCaptureing && getCountDown() != CaptureBarView.CountDown.OFF) {
                    mCountDownView.setCountDownTime(5);
                    mCountDownView.startCountDown();
                }

                else {
                    notifyCaptureButtonClicked(mCaptureButton);
                }
                break;
            case R.id.button_count_down:
                notifyCountDownButtonClicked(mCountDownButton);
                break;
            case R.id.view_photo_review:
                // The review is dismissed here first, and the listener is told afterwards.
                mPhotoReview.onDismiss();
                notifyPhotoReviewDismiss();
            default:
                break;

        }
    }

    private void notifySwitchModeButtonClicked(View v) {
        if (mRCameraUIManagerListener != null) {
            mRCameraUIManagerListener.onSwitchModeViewClicked(v);
        }
    }

    private void notifyCaptureButtonClicked(View v) {
        if (mRCameraUIManagerListener != null) {
            mRCameraUIManagerListener.onCaptureButtonClicked(v);
        }
    }

    private void notifyCountDownTimeUpdate(int sec) {
        if (mRCameraUIManagerListener != null) {
            mRCameraUIManagerListener.onCountDownTimeUpdate(sec);
        }
    }

    private void notifySwitchCameraButtonClicked(View v) {
        if (mRCameraUIManagerListener != null) {
            mRCameraUIManagerListener.onSwitchCameraButtonClicked(v);
        }
    }

    private void notifyCountDownButtonClicked(View v) {
        if (mRCameraUIManagerListener != null) {
            mRCameraUIManagerListener.onCountDownButtonClicked(v);
        }
    }

    private void notifyGalleryButtonClicked(View v) {
        if (mRCameraUIManagerListener != null) {
            mRCameraUIManagerListener.onGalleryButtonClicked(v);
        }
    }

    private void notifySettingsButtonCheckChanged(View v, boolean isChecked) {
        if (mRCameraUIManagerListener != null) {
            mRCameraUIManagerListener.onSettingsButtonCheckChanged(v, isChecked);
        }
    }

    private void notifyFlashButtonToggled() {
        if (mRCameraUIManagerListener != null) {
            mRCameraUIManagerListener.onFlashButtonToggled();
        }
    }

    private void notifyZoomChanged(View view, int zoom) {
        if (mRCameraUIManagerListener != null) {
            mRCameraUIManagerListener.onZoomChanged(view, zoom);
        }
    }

    private void notifyPhotoReviewDismiss(){
        if(mRCameraUIManagerListener != null) {
            mRCameraUIManagerListener.onPhotoReviewDismiss();
        }
    }

    @Override
    public void onCountDownFinished() {
        setCountDowning(false);
        notifyCaptureButtonClicked(mCaptureButton);
        notifyCountDownTimeUpdate(0);
    }

    @Override
    public void onCountDownStoped() {
        setCountDowning(false);
        notifyCountDownTimeUpdate(0);

    }

    @Override
    public void onCountDownStarted() {
        setCountDowning(true);

    }

    @Override
    public void onCountDownTimeUpdate(int sec) {
        notifyCountDownTimeUpdate(sec);
    }

    @Override
    public void onOrientation(int degrees) {
        mZoomBarView.onOrientation(degrees);

        mCaptureButton.onOrientation(degrees);
        mCountDownButton.onOrientation(degrees);

        mSwitchModeView.onOrientation(degrees);

        mCountDownView.onOrientation(degrees);
        mRecordingInfoView.onOrientation(degrees);
        mInfoBarView.onOrientation(degrees);
        mSettingsBarView.onOrientation(degrees);
        mSettingsListView.onOrientation(degrees);
        mPhotoReview.onOrientation(degrees);
        
        mGalleryButton.onOrientation(degrees);
    }

    public void clearGalleryIcon(){
        if (mGalleryAnimationControl != null) {
            mGalleryAnimationControl.clearGalleryIcon();
            mGalleryIconUpdated = false;
        }
        
    }
    
    public void setGalleryIcon(Bitmap bmp, boolean isVideo, boolean forceUpdate) {
        // Nothing happens if the animator is missing; otherwise the flag records what the animator
        // returned.
        if (mGalleryAnimationControl != null) {
            mGalleryIconUpdated = mGalleryAnimationControl.setGalleryIcon(bmp, isVideo,
                    forceUpdate);
        }
    }

    public boolean isWaitingGalleryAnimation() {
        return mIsWaitingGalleryAnimation;
    }

    /**
     * The waiting flag only changes while an animator exists, so after onDispatch
     * isWaitingGalleryAnimation keeps its last value.
     */
    public void setGalleryIconWaiting(boolean isWaiting) {
        if (mGalleryAnimationControl != null) {
            if (isWaiting) {
                mIsWaitingGalleryAnimation = true;
                mGalleryAnimationControl.startWaitingAnimation();
            } else {
                mGalleryAnimationControl.stopWaitingAnimation();
                mIsWaitingGalleryAnimation = false;
            }
        }
    }

    public void setGalleryIconClickable(boolean clickable) {
        mGalleryButton.setClickable(clickable);
    }

    /**
     * Turns a pinch on the preview into an absolute zoom step: the change in finger span since the
     * gesture began, divided by a per-step span, is added to the zoom the bar held at that moment.
     */
    public class CameraPreviewScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        private float mBeginSpan = 0;

        /**
         * Set in the constructor to 60% of the display's shorter side; this is the span change
         * that covers the whole zoom range.
         */
        private float mMaxSpan = 0;

        private float mStepSpan = 1;

        private int mBeginZoom = 1;

        private int mMaxZoom = 1;

        public CameraPreviewScaleGestureListener() {
            WindowManager wm = (WindowManager) mActivity.getSystemService(
                    Activity.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point displaySize = new Point();
            display.getSize(displaySize);
            // Example: a 1080 by 1920 display gives 1080, then 648 after the scaling below.
            mMaxSpan = displaySize.x < displaySize.y ? displaySize.x : displaySize.y;
            mMaxSpan *= 0.6;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float currentSpan = detector.getCurrentSpan();
            float currentDeltaSpan = currentSpan - mBeginSpan;

            // Example: a 648 span with a maximum of 30 gives 21.6 per step. Starting at zoom 10,
            // fingers spread by 108 pixels give 108 / 21.6 = 5, so zoom 15. Fingers pinched in by
            // 300 pixels give -13.9, which the int cast truncates to -13, so -3, clamped to 0.
            int zoom = (int) (currentDeltaSpan / mStepSpan) + mBeginZoom;
            if (zoom < 0) {
                zoom = 0;
            }
            if (zoom > mMaxZoom) {
                zoom = mMaxZoom;
            }
            mZoomBarView.setZoom(zoom);
            // Each zoom is measured from the span at the gesture's start, not from the last event,
            // so the previous span does not affect the result.
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {

            // The starting span, zoom and maximum are captured once per gesture, so a maximum that
            // changes during a pinch takes effect only on the next one.
            mBeginSpan = detector.getCurrentSpan();
            mBeginZoom = mZoomBarView.getZoom();
            mMaxZoom = mZoomBarView.getMaxZoom();
            mStepSpan = mMaxSpan / mMaxZoom;

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }
    }

    public class CameraPreviewOnTouchListener implements
            View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if(mScaleGestureDetector != null) {
                mScaleGestureDetector.onTouchEvent(event);
            }
            return false;
        }

    }

    /**
     * Tells a tap from a horizontal swipe on the mode switcher. A tap always reports a mode
     * switch. A swipe reports one only when its direction points to a mode other than the
     * activity's current one.
     */
    public class SwitchModeOnTouchListener implements View.OnTouchListener {

        private float mStartPointX = 0;

        private float mStartPointY = 0;

        private boolean mIsClick = false;

        /**
         * The platform touch slop: moving this far on either axis ends the tap.
         */
        float mClickThreshold = ViewConfiguration.get(mActivity).getScaledTouchSlop();

        float mShiftThreshold = 2 * mClickThreshold;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if(v == mSwitchModeView) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Each gesture starts again from the down point and as a possible tap.
                        mStartPointX = event.getX();
                        mStartPointY = event.getY();
                        mIsClick = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Once movement passes the slop, the gesture stays a swipe, even if the
                        // finger comes back near its start point.
                        if (mIsClick
                                && (Math.abs(event.getX() - mStartPointX) >= mClickThreshold || Math
                                .abs(event.getY() - mStartPointY) >= mClickThreshold)) {
                            mIsClick = false;

                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mIsClick) {
                            // As in onClick, an open settings list is closed before the mode
                            // switch is reported.
                            if(mSettingsButton.getIsCheck()){
                                notifySettingsButtonCheckChanged(mSettingsButton, mSettingsButton.onClick());
                            }

                            notifySwitchModeButtonClicked(v);

                        } else {

                            // a horizontal swipe selects the mode by its direction
                            CameraModel.Mode switchToMode = CameraModel.Mode.AUTO;
                            // Only the sign of the horizontal distance from the down point counts:
                            // moving left selects VIDEO, and anything else, even a mostly vertical
                            // move, selects AUTO. For example, down at x 500 and up at x 300 gives
                            // -200, so VIDEO.
                            if (event.getX() - mStartPointX < 0) {
                                switchToMode = CameraModel.Mode.VIDEO;
                            }
                            // This cast requires the hosting activity to be an RCameraActivity.
                            RCameraActivity cameraActivity = (RCameraActivity) mActivity;
                            // A swipe toward the mode already active reports nothing; the listener
                            // gets the same switch request that a tap would send.
                            if (switchToMode != cameraActivity.getCurrentMode()) {
                                notifySwitchModeButtonClicked(v);
                            }
                        }
                        break;
                }
            }

            return false;
        }
    }

}
