/*
 * A toggleable image button for the left bar. It tracks a checked state, plus the mode, capture
 * and countdown state given by its owner. Each setter stores its value and calls updateView, which
 * does nothing here. Enabling or disabling fades its drawable.
 */
package com.teltario.rcamera.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class LeftBarButton extends RotatableImageView {
	
	protected static final float sDisabledAlpha = 76.5f;

	protected ViewMode mCurrentMode;
	protected boolean mIsCaptureing, mIsCountDowning;
	
    protected boolean mIsCheck = false;

    public LeftBarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Flips the checked state and returns the new value, so the first call returns true.
     */
    public boolean onClick() {
        mIsCheck = !mIsCheck;
        return mIsCheck;
    }
    
    public boolean getIsCheck() {
        return mIsCheck;
    }

    protected void setMode(ViewMode mode) {
        mCurrentMode = mode;
        updateView();
    }

    protected void setCaptureing(boolean captureing) {
        mIsCaptureing = captureing;
        updateView();
    }

    protected void setCountDowning(boolean countDowning) {
        mIsCountDowning = countDowning;
        updateView();
    }

    /** Shows the mode, capture and countdown state; buttons that follow them override it. */
    protected void updateView() {
    }

    /**
     * Applies the fade to the background if there is one, and otherwise to the image drawable.
     * Disabled uses alpha 76, from (int) 76.5, out of 255.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        Drawable d = getBackground();
        if (d == null) {
        	d = getDrawable();
        }
        if (d != null) {
	        d.setAlpha(isEnabled() ? 255 : (int) sDisabledAlpha);
        }

    }
}
