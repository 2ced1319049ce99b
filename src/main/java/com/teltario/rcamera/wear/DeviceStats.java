/*
 * Holds the last known camera state for the watch: capture mode, countdown, zoom control
 * visibility and flash state. Each value is stored and read back through plain setters and getters
 * with no validation. Mode and countdown start as UNKNOW and flash as FLASH_OFF.
 */
package com.teltario.rcamera.wear;

import android.view.View;

public class DeviceStats {
    public enum Mode {
        UNKNOW,
        PICTURE,
        VIDEO
    }

    public enum CountDown {
        UNKNOW,
        OFF,
        SEC_2,
        SEC_5
    }

    public enum FlashState {
        FLASH_OFF,
        FLASH_ON,
        FLASH_AUTO,
        FLASH_TORCH,
    }

    public enum DeviceStatsTypes {
        DeviceStats_Mode,
        DeviceStats_CountDown,
        DeviceStats_ZoomVisibility,
        DeviceStats_Flash,
        DeviceStats_End
    }

    private Mode mMode = Mode.UNKNOW;
    private CountDown mCountDown = CountDown.UNKNOW;
    /**
     * Stores a View visibility constant, the same form that
     * WearSlidingDrawer.setZoomControlVisibility takes; it starts hidden as INVISIBLE.
     */
    private int mZoomControlVisibility = View.INVISIBLE;
    private FlashState mFlashState = FlashState.FLASH_OFF;

    public void setMode(Mode mode){
        mMode = mode;
    }

    public void setCountDown(CountDown countdown){
        mCountDown = countdown;
    }

    public void setZoomControlVisibility(int visibility){
        mZoomControlVisibility = visibility;
    }

    public void setFlashState(FlashState state){
        mFlashState = state;
    }
    public Mode getMode(){
        return mMode;
    }

    public CountDown getCountDown(){
        return mCountDown;
    }

    public int getZoomControlVisibility(){
        return mZoomControlVisibility;
    }

    public FlashState getFlashState() { return mFlashState; }
}
