/*
 * Status bar of small icons for camera mode, GPS state, countdown timer and flash. onFinishInflate
 * looks up the four icon views from the inflated children, so the show methods must be called only
 * after inflation. Each show method maps one enum value to a drawable and, for the optional
 * indicators, to visible or gone.
 */
package com.teltario.rcamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltario.rcamera.wear.DeviceStats;
import com.teltario.rcamera2.R;

public class InforBar extends LinearLayout {
    /**
     * Selects which icon setInfoComponentVisibility changes; only the flash icon is covered.
     */
    public enum InfoComponent {
        Info_Flash,
    }
    /**
     * Location states for showGPSInfo: off hides the icon, locating shows the off drawable, and
     * located shows the on drawable.
     */
    public enum GPS {
        OFF,
        LOCATING,
        LOCATED
    }
    private static final String TAG = "RCameraWear-InforBar";

    private ImageView mModeInfo;
    private ImageView mGPSInfo;
    private ImageView mCountDownInfo;
    private ImageView mFlashInfo;

    public InforBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If the layout lacks one of these ids, findViewById returns null and the matching show
        // method throws on first use.
        mModeInfo = (ImageView)findViewById(R.id.info_cam_mode);
        mGPSInfo = (ImageView)findViewById(R.id.info_gps);
        mCountDownInfo = (ImageView)findViewById(R.id.info_count_down);
        mFlashInfo = (ImageView)findViewById(R.id.info_flash);
    }

    public void showModeInfo(DeviceStats.Mode mode){
        switch (mode) {
            case PICTURE:
                mModeInfo.setImageResource(R.drawable.asus_top_camera);
                break;
            case VIDEO:
                mModeInfo.setImageResource(R.drawable.asus_top_video);
                break;
            // A mode other than picture or video leaves the previous icon in place and only logs
            // an error.
            default:
                Log.e(TAG,"showModeInfo mode not implement : "+mode);
        }
    }
    public void showGPSInfo(GPS gps){
        switch (gps) {
            case OFF:
                mGPSInfo.setImageResource(R.drawable.asus_top_gps_off);
                // The off drawable is set even though the icon is hidden, so a later visibility
                // change shows that image.
                mGPSInfo.setVisibility(View.GONE);
                break;
            case LOCATING:
                mGPSInfo.setImageResource(R.drawable.asus_top_gps_off);
                mGPSInfo.setVisibility(View.VISIBLE);
                break;
            case LOCATED:
                mGPSInfo.setImageResource(R.drawable.asus_top_gps_on);
                mGPSInfo.setVisibility(View.VISIBLE);
                break;
            default:
                Log.e(TAG,"showGPSInfo gps not implement : "+gps);
        }
    }
    public void showCountDownInfo(DeviceStats.CountDown countdown){
        switch (countdown) {
            // Countdown off hides the icon, while 2 and 5 seconds each show their own drawable.
            case OFF:
                mCountDownInfo.setImageResource(R.drawable.asus_top_time_off);
                mCountDownInfo.setVisibility(View.GONE);
                break;
            case SEC_2:
                mCountDownInfo.setImageResource(R.drawable.asus_top_time_2);
                mCountDownInfo.setVisibility(View.VISIBLE);
                break;
            case SEC_5:
                mCountDownInfo.setImageResource(R.drawable.asus_top_time_5);
                mCountDownInfo.setVisibility(View.VISIBLE);
                break;
            default:
                Log.e(TAG,"showCountDownInfo countdown not implement : "+countdown);
        }
    }
    public void showFlashInfo(DeviceStats.FlashState state){
        // Unlike GPS and countdown, off stays visible while auto hides the icon. On and torch
        // share one drawable. Any other value changes nothing and logs nothing.
        switch (state) {
            case FLASH_OFF:
                mFlashInfo.setImageResource(R.drawable.asus_top_flash_none);
                mFlashInfo.setVisibility(View.VISIBLE);
                break;
            case FLASH_AUTO:
                mFlashInfo.setImageResource(R.drawable.asus_top_flash_auto);
                mFlashInfo.setVisibility(View.GONE);
                break;
            case FLASH_ON:
            case FLASH_TORCH:
                mFlashInfo.setImageResource(R.drawable.asus_top_flash_open);
                mFlashInfo.setVisibility(View.VISIBLE);
                break;
        }
    }



    /**
     * Sets visibility directly from a View constant and skips the state mapping, so a later
     * showFlashInfo call overrides it.
     */
    public void setInfoComponentVisibility(int visibility, InfoComponent component){
        switch (component){
            case Info_Flash:
                mFlashInfo.setVisibility(visibility);
                break;
        }
    }
}
