package com.teltario.rcamera.view;

import android.content.Context;
import android.util.AttributeSet;

import com.teltario.rcamera2.R;

/**
 * Shows the self-timer setting, off or 5 seconds. Photos only: it is hidden in video mode, and
 * disabled while a capture or a countdown runs.
 */
public class CountDownButton extends LeftBarButton {
    private CaptureBarView.CountDown mCountDown = CaptureBarView.CountDown.OFF;

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void setCountDown(CaptureBarView.CountDown countDown) {
        mCountDown = countDown;
        updateView();
    }

    @Override
    protected void updateView() {
        if (mCountDown == CaptureBarView.CountDown.SEC_5) {
            setImageResource(R.drawable.button_count_down_5);
            setContentDescription(getResources().getString(R.string.content_description_countdown_status_five));
        } else {
            setImageResource(R.drawable.button_count_down_off);
            setContentDescription(getResources().getString(R.string.content_description_countdown_status_off));
        }
        setVisibility(mCurrentMode == ViewMode.VIDEO ? INVISIBLE : VISIBLE);
        setEnabled(!mIsCaptureing && !mIsCountDowning);
    }
}
