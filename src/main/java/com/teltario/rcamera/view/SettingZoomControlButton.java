/*
 * Round button whose image shows whether zoom controls are visible.
 */
package com.teltario.rcamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.teltario.rcamera2.R;

public class SettingZoomControlButton extends CircleImageView {

    public SettingZoomControlButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes a View visibility constant. VISIBLE picks the on image and INVISIBLE the off image,
     * while GONE or any other value leaves the image unchanged.
     */
    protected void setZoomControlVisibility(int visibility) {
        switch (visibility) {
            case View.VISIBLE:
                setImageResource(R.drawable.asus_btn_zoom_on);
                break;
            case View.INVISIBLE:
                setImageResource(R.drawable.asus_btn_zoom_off);
                break;
        }
    }
}
