/*
 * Shows a slider image for switching between photo and video mode, and keeps its enabled state,
 * image and visibility in step with three inputs: the mode, whether a capture is running and
 * whether a countdown is running. Each setter stores its input and then calls updateView, which
 * recomputes everything from all three, so callers may set them in any order.
 */
package com.teltario.rcamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.teltario.rcamera2.R;

public class SwitchModeView  extends RotatableRelativeLayout {
    private static final String TAG = "RCamera-SwitchModeButton";

    private ImageView mSliderView;

    private ViewMode mCurrentMode;
    private boolean mIsCaptureing;
    private boolean mIsCountDowning;

    public SwitchModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The setters dereference this through updateSliderView, so they must not be called before
        // inflation has finished.
        mSliderView = (ImageView) findViewById(R.id.slider_left_right);
    }


    protected void setMode(ViewMode mode) {
        mCurrentMode = mode;
        updateView();
    }

    protected void setCaptureing(boolean captureing) {
        mIsCaptureing = captureing;
        updateView();
    }

    protected void setCountDowning(boolean countDowning) {
        mIsCountDowning = countDowning;
        updateView();
    }

    private void updateView() {

        setEnabled(!mIsCaptureing);

        updateSliderView();

        // Because && binds tighter than ||, the view is hidden during a video capture or during
        // any countdown; a photo capture only disables it.
        if (mCurrentMode == ViewMode.VIDEO && mIsCaptureing || mIsCountDowning) {
            setVisibility(INVISIBLE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    private void updateSliderView() {
        // With a null mode neither branch runs and the slider keeps its previous image.
        if (mCurrentMode == ViewMode.CAMERA) {
            mSliderView.setContentDescription(getResources().getString(R.string.content_description_switch_status_take_picture));
            mSliderView.setImageResource(R.drawable.asus_camera_switch_right);
        } else if (mCurrentMode == ViewMode.VIDEO) {
            mSliderView.setContentDescription(getResources().getString(R.string.content_description_switch_status_video));
            mSliderView.setImageResource(R.drawable.asus_camera_switch_left);
        }
    }
}
