/*
 * Picks the shutter's image and spoken description on each updateView, from the mode, capture and
 * countdown state that LeftBarButton keeps.
 */
package com.teltario.rcamera.view;

import android.content.Context;
import android.util.AttributeSet;

import com.teltario.rcamera2.R;

/**
 * The shutter. Its image says what a tap does: take a picture, start or stop recording, or
 * cancel a running countdown.
 */
public class CaptureButton extends LeftBarButton {

    public CaptureButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void updateView() {
        // The countdown state wins over the mode, so a running countdown shows cancel even in
        // video mode.
        if (mIsCountDowning) {
            setImageResource(R.drawable.button_capture_count_down_cancel);
            setContentDescription(getResources().getString(R.string.content_description_capture_status_countdown_capturing));
        } else if (mCurrentMode == ViewMode.VIDEO) {
            // In video mode the capturing flag picks recording or ready; outside video mode the
            // flag makes no difference.
            setImageResource(mIsCaptureing ? R.drawable.button_capture_video_rec : R.drawable.button_capture_video);
            setContentDescription(getResources().getString(mIsCaptureing
                    ? R.string.content_description_capture_status_videorecording
                    : R.string.content_description_capture_status_videorecord));
        } else {
            // Any mode other than VIDEO shows the photo image.
            setImageResource(R.drawable.button_capture_camera);
            setContentDescription(getResources().getString(R.string.content_description_capture_status_take_picture));
        }
    }
}
