/*
 * Settings toggle button: each click flips the checked state, swaps the image between two
 * drawables to match, and returns the new state.
 */
package com.teltario.rcamera.view;

import android.content.Context;
import android.util.AttributeSet;

import com.teltario.rcamera2.R;

public class SettingsButton extends LeftBarButton {
    
    public SettingsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public boolean onClick() {
        mIsCheck = !mIsCheck;
        if(mIsCheck == true) {
            setImageResource(R.drawable.asus_camera_ic_set_p);
        } else {
            setImageResource(R.drawable.asus_camera_ic_set_n);
        }
        return mIsCheck;
    }

}
