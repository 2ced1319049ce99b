/*
 * Round button whose image is set once in the constructor and never changed here.
 */
package com.teltario.rcamera.view;

import android.content.Context;
import android.util.AttributeSet;

import com.teltario.rcamera2.R;

public class SettingSwitchCameraButton extends CircleImageView {
    public SettingSwitchCameraButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.asus_btn_fb);
    }
}
