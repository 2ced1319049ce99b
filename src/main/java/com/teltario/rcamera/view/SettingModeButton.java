/*
 * Round button whose image shows whether the camera is in picture or video mode.
 */
package com.teltario.rcamera.view;

import android.content.Context;
import android.util.AttributeSet;

import com.teltario.rcamera.wear.DeviceStats;
import com.teltario.rcamera2.R;

public class SettingModeButton extends CircleImageView {
    public SettingModeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A mode other than picture or video keeps the image already set.
     */
    protected void setMode(DeviceStats.Mode mode) {
        switch (mode) {
            case PICTURE:
                setImageResource(R.drawable.asus_btn_camera);
                break;
            case VIDEO:
                setImageResource(R.drawable.asus_btn_video);
                break;
        }
    }
}
