/*
 * Holds the flash, settings and switch-camera buttons and sets their visibility from the current
 * mode, capture state and countdown state. setMode and setCaptureing each store one value and
 * recompute from both, so their call order does not matter. setCountDowning hides or shows the
 * whole bar. Orientation changes and the settings hint state are passed on to the child buttons.
 */
package com.teltario.rcamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.teltario.rcamera.util.SettingNotification;
import com.teltario.rcamera2.R;

public class SettingsBarView extends RelativeLayout implements Rotatable{
    private FlashButton mFlashButton;
    private SettingsButton mSettingsButton;
    private SwitchCameraButton mSwitchCameraButton;
    private ViewMode mCurrentMode;
    private boolean mIsCaptureing = false;
    private boolean mIsCountDowning = false;
    
    
    public SettingsBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The buttons are looked up once after inflation; the other methods assume they were
        // found.
        mFlashButton = (FlashButton) findViewById(R.id.button_flash);
        mSettingsButton = (SettingsButton) findViewById(R.id.button_settings);
        mSwitchCameraButton = (SwitchCameraButton) findViewById(R.id.button_switch);
    }
 
    protected FlashButton getFlashButton(){
        return mFlashButton;
    }
 
    protected SettingsButton getSettingsButton(){
        return mSettingsButton;
    }
    
    protected SwitchCameraButton getSwitchCameraButton(){
        return mSwitchCameraButton;
    }
    
	protected void setMode(ViewMode mode) {
	    mCurrentMode = mode;
	    updateMode();
	}
	
	protected void setCaptureing(boolean captureing) {
	    mIsCaptureing = captureing;
	    updateCaptureing();
	}

    protected void setCountDowning(boolean countDowning) {
        mIsCountDowning = countDowning;
        // Only the bar itself is hidden, and child visibilities are left as they were, so showing
        // the bar again restores them.
        if(mIsCountDowning){
            setVisibility(View.INVISIBLE);
        } else {
            setVisibility(View.VISIBLE);
        }
    }
	
	protected ViewMode getMode(){
	    return mCurrentMode;
	}
	
	/*Determine Whether to Show these view when changing mode*/
	private void updateMode() {
	    // During video capture the settings and switch buttons are hidden; the flash button keeps
	    // its visibility.
	    if (mCurrentMode == ViewMode.VIDEO && mIsCaptureing) {
	        mSettingsButton.setVisibility(View.INVISIBLE);
	        mSwitchCameraButton.setVisibility(View.INVISIBLE);
	    } else {
	        mSettingsButton.setVisibility(View.VISIBLE);
	        mSwitchCameraButton.setVisibility(View.VISIBLE);
	    }
	}
	
	/*Determine Whether to Show this view when changing capture state*/
	private void updateCaptureing() {
	    if (mCurrentMode == ViewMode.VIDEO && mIsCaptureing) {
	        mSettingsButton.setVisibility(View.INVISIBLE);
            mSwitchCameraButton.setVisibility(View.INVISIBLE);
        } else {
            mSettingsButton.setVisibility(View.VISIBLE);
            mSwitchCameraButton.setVisibility(View.VISIBLE);
        }
	}

    @Override
    public void onOrientation(int degree) {
        // Passes the same degree to each child button, so they turn individually while the bar
        // itself stays in place.
        mFlashButton.onOrientation(degree);
        mSettingsButton.onOrientation(degree);
        mSwitchCameraButton.onOrientation(degree);
    }
    
    public void updateNewHintIcon(){
        // Sets the hint visibility from SettingNotification, then invalidates so the button
        // redraws with or without the hint.
        if(SettingNotification.showSettingNewHint()){
            mSettingsButton.showNewHintIcon(View.VISIBLE);
        }else{
            mSettingsButton.showNewHintIcon(View.INVISIBLE);
        }
        mSettingsButton.invalidate();
    }
	
}
