/*
 * Container for the bar's four buttons. onFinishInflate finds them by id, and the getters expose
 * them. setMode, setCaptureing and setCountDowning pass each state to all four, and each button
 * redraws itself from it; only the countdown button receives the countdown choice. The view must
 * come from a layout with those ids, and the setters must not be called before inflation has
 * finished.
 */
package com.teltario.rcamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.teltario.rcamera2.R;

/**
 * Holds the switch mode, capture, count down and gallery buttons, and hands the mode, capture
 * and countdown state on to each of them.
 */
public class CaptureBarView extends RelativeLayout {
    /**
     * Timer choices; the countdown button shows OFF or five seconds.
     */
    public enum CountDown {
        OFF,
        SEC_5
    }

    private SwitchModeView mSwitchModeView;
    private CaptureButton mCaptureButton;
    private CountDownButton mCountDownButton;
    private GalleryButton mGalleryButton;

    public CaptureBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each lookup succeeds only if the inflated layout holds that id; a missing id leaves the
        // field null, and the setters below would then fail.
        mSwitchModeView = (SwitchModeView) findViewById(R.id.button_switch_mode);
        mCaptureButton = (CaptureButton) findViewById(R.id.button_capture);
        mCountDownButton = (CountDownButton) findViewById(R.id.button_count_down);
        mGalleryButton = (GalleryButton) findViewById(R.id.button_gallery);
    }

    protected SwitchModeView getSwitchModeView() {
        return mSwitchModeView;
    }

    protected CaptureButton getCaptureButton() {
        return mCaptureButton;
    }

    protected CountDownButton getCountDownButton() {
        return mCountDownButton;
    }

    protected GalleryButton getGalleryButton() {
        return mGalleryButton;
    }

    protected void setMode(ViewMode mode) {
        mSwitchModeView.setMode(mode);
        mCaptureButton.setMode(mode);
        mCountDownButton.setMode(mode);
        mGalleryButton.setMode(mode);
    }

    /**
     * The same flag goes to every button; each one decides for itself how to show it.
     */
    protected void setCaptureing(boolean captureing) {
        mSwitchModeView.setCaptureing(captureing);
        mCaptureButton.setCaptureing(captureing);
        mCountDownButton.setCaptureing(captureing);
        mGalleryButton.setCaptureing(captureing);
    }

    protected void setCountDowning(boolean countDowning) {
        mSwitchModeView.setCountDowning(countDowning);
        mCaptureButton.setCountDowning(countDowning);
        mCountDownButton.setCountDowning(countDowning);
        mGalleryButton.setCountDowning(countDowning);
    }

    /**
     * Only the countdown button shows the timer choice.
     */
    protected void setCountDown(CountDown countDown) {
        mCountDownButton.setCountDown(countDown);
    }
}
