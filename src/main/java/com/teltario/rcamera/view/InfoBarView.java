/*
 * A bar of status indicators that, as shown here, holds only the GPS location icon, which is
 * looked up once inflation finishes. The bar becomes invisible while a video is being recorded or
 * a countdown is running, and visible otherwise. Each setter stores its flag and then recomputes
 * that visibility. Rotation is forwarded to the location icon.
 */
package com.teltario.rcamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.teltario.rcamera2.R;

public class InfoBarView extends LinearLayout implements Rotatable {
	
    private ViewMode mCurrentMode;
	private RotatableImageView mInfoLocation;
	private boolean mIsCaptureing = false;
	private boolean mIsCountDowning = false;
	
	public InfoBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mInfoLocation = (RotatableImageView) findViewById(R.id.indicator_gps);
	}
	
	protected View getLocationButton() {
		return mInfoLocation;
	}
	
	/**
	 * OFF removes the icon from the layout. LOCATING and LOCATED show one of two images. This
	 * needs onFinishInflate to have run first, because the icon is looked up there.
	 */
	protected void showLocationInfo(RCameraUIManager.LocationInfo locationInfo) {
	    switch (locationInfo) {
	    case OFF:
	        mInfoLocation.setVisibility(View.GONE);
            break;
        case LOCATING:
            mInfoLocation.setImageResource(R.drawable.asus_camera_ic_gps_no);
            mInfoLocation.setVisibility(View.VISIBLE);
            break;
        case LOCATED:
            mInfoLocation.setImageResource(R.drawable.asus_camera_ic_gps);
            mInfoLocation.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
	}
	
    /**
     * Re-evaluates visibility only when the mode actually changes. The capture and countdown
     * setters always re-evaluate.
     */
    protected void setMode(ViewMode mode) {
        if (mCurrentMode != mode) {
            mCurrentMode = mode;
            updateMode();
        }
    }
    
    protected void setCaptureing(boolean isCaptureing) {
        mIsCaptureing = isCaptureing;
        updateCaptureing();
    }
    
    protected void setCountDowning(boolean isCountDowning) {
        mIsCountDowning = isCountDowning;
        updateCountDowning();
    }
    
    protected ViewMode getMode() {
        return mCurrentMode;
    }
    
    private void updateMode() {
        updateView();
    }
    
    private void updateCaptureing() {
        updateView();
    }
    
    private void updateCountDowning() {
        updateView();
    }
    
    /**
     * Uses INVISIBLE, so the bar keeps its layout space while hidden.
     */
    private void updateView() {
        if ((mCurrentMode == ViewMode.VIDEO && mIsCaptureing) || mIsCountDowning) {
            setVisibility(View.INVISIBLE);
        } else {
            setVisibility(View.VISIBLE);
        }
    }
	
	/**
	 * Only the location icon is rotated, and the bar's own layout stays as it is.
	 */
	@Override
	public void onOrientation(int rotation) {
		mInfoLocation.onOrientation(rotation);
	}

}
