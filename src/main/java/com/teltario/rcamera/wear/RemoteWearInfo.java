/*
 * Holds process-wide watch display settings in static fields, defaulting to a 320 by 320 window
 * and 1 preview frame per second.
 */
package com.teltario.rcamera.wear;

public class RemoteWearInfo {
    private static int mWearWindowWidth = 320;
    private static int mWearWindowHeight = 320;
    private static int mPreferPreviewFps = 1;
    
    /**
     * There is no range check, so zero or negative values are stored as given.
     */
    public static void setWearWindowWidth(int width) {
        mWearWindowWidth = width;
    }
    
    public static void setWearWindowHeight(int height) {
        mWearWindowHeight = height;
    }
    
    public static int getWearWindowWidth() {
        return RemoteWearInfo.mWearWindowWidth;
    }
    
    public static int getWearWindowHeight() {
        return RemoteWearInfo.mWearWindowHeight;
    }

    public static void setPreferPreviewFps(int fps) {
        mPreferPreviewFps = fps;
    }

    public static int getPreferPreviewFps() {
        return mPreferPreviewFps;
    }
}
