/*
 * Toggles its inherited checked state on each click, shows the pressed or normal camera icon to
 * match, and returns the new state.
 */
package com.teltario.rcamera.view;

import android.content.Context;
import android.util.AttributeSet;

import com.teltario.rcamera2.R;

public class SwitchCameraButton extends LeftBarButton {

    public SwitchCameraButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onClick() {
        mIsCheck = !mIsCheck;
        if (mIsCheck) {
            setImageResource(R.drawable.leftbar_fb_btn_camera_click);
        } else {
            setImageResource(R.drawable.leftbar_fb_btn_camera_normal);
        }
        return mIsCheck;
    }
}
