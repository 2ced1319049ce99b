/*
 * Round button whose image shows the countdown timer setting.
 */
package com.teltario.rcamera.view;

import android.content.Context;
import android.util.AttributeSet;

import com.teltario.rcamera.wear.DeviceStats;
import com.teltario.rcamera2.R;

public class SettingCountDownButton extends CircleImageView {
    public SettingCountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Off, 2 s and 5 s each pick their own drawable, and any other value leaves the current image
     * unchanged. Being protected, it can be called from this package and from subclasses.
     */
    protected void setCountDown(DeviceStats.CountDown countDown) {
        switch (countDown) {
            case OFF:
                setImageResource(R.drawable.asus_btn_time_off);
                break;
            case SEC_2:
                setImageResource(R.drawable.asus_btn_time_2);
                break;
            case SEC_5:
                setImageResource(R.drawable.asus_btn_time_5);
                break;
        }
    }
}
