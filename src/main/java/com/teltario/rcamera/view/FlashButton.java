package com.teltario.rcamera.view;

import android.content.Context;
import android.util.AttributeSet;

import com.teltario.rcamera2.R;

/**
 * Shows the flash setting. The ordinal of FlashState is what UserSettings stores and the watch
 * receives, so the order of the constants must not change.
 */
public class FlashButton extends LeftBarButton {
    public enum FlashState {
        FLASH_OFF,
        FLASH_ON,
        FLASH_AUTO,
        FLASH_TORCH
    }

    public FlashButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The torch, used while recording video, shows as on.
     */
    public void setFlashState(FlashState flashState) {
        switch (flashState) {
            case FLASH_AUTO:
                setImageResource(R.drawable.button_flash_auto);
                setContentDescription(getResources().getString(R.string.content_description_flash_status_auto));
                break;
            case FLASH_ON:
            case FLASH_TORCH:
                setImageResource(R.drawable.button_flash_on);
                setContentDescription(getResources().getString(R.string.content_description_flash_status_on));
                break;
            default:
                setImageResource(R.drawable.button_flash_off);
                setContentDescription(getResources().getString(R.string.content_description_flash_status_off));
                break;
        }
        // setImageResource drops the alpha that setEnabled put on the old image.
        setEnabled(isEnabled());
    }
}
