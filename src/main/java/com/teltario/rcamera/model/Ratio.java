package com.teltario.rcamera.model;

/**
 * A ratio is a value of float. With keeping one decimal place,
 * and removing the other decimals.
 * 
 */
public class Ratio {

    /**
     * The cast applies to 10.0f only, then integer math runs: 10*4/3 = 13 and 10*16/9 = 17.
     */
    private static final int sRatio4_3 = (int)10.0f * 4/3;
    private static final int sRatio16_9 = (int)10.0f * 16/9;
    
    public static boolean isSameRatio(int width, int height, int w, int h) {
        // Ten times the ratio, truncated. For example, 640x480 gives 13 and 1280x720 gives 17.
        int ratio1 = (int)((float)width/height * 10.0f);
        int ratio2 = (int)((float)w/h * 10.0f);

        return ratio1 == ratio2;
    }

    public static boolean isRatio4_3(int width, int height) {
        float ratio = (float)width/height;
        return (int)(10.0f * ratio) == sRatio4_3;
    }
    
    public static boolean isRatio16_9(int width, int height) {
        float ratio = (float)width/height;
        return (int)(10.0f * ratio) == sRatio16_9;
    }
}
