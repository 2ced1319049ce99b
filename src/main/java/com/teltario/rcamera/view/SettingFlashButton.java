/*
 * Round button whose image reflects the flash setting.
 */
package com.teltario.rcamera.view;

import android.content.Context;
import android.util.AttributeSet;

import com.teltario.rcamera.wear.DeviceStats;
import com.teltario.rcamera2.R;

public class SettingFlashButton extends CircleImageView {
    protected static final float sDisabledAlpha = 76.5f;

    public SettingFlashButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Four states map to three images. On and torch share the open drawable, so the button looks
     * the same for both. Any value not listed keeps the current image.
     */
    public void setFlashState(DeviceStats.FlashState flashState) {
        switch(flashState){
            case FLASH_OFF:
                setImageResource(R.drawable.topbar_flash_none);
                break;
            case FLASH_ON:
                setImageResource(R.drawable.topbar_flash_open);
                break;
            case FLASH_AUTO:
                setImageResource(R.drawable.topbar_flash_auto);
                break;
            case FLASH_TORCH:
                setImageResource(R.drawable.topbar_flash_open);
                break;
        }
    }
}
