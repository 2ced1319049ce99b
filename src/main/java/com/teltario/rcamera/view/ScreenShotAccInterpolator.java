package com.teltario.rcamera.view;

import android.view.animation.Interpolator;

/*
 * Customized Interpolator for Capture Action Transform Effect 
 */
public class ScreenShotAccInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        // Slow start and fast finish: 0.5 maps to about 0.016.
        float rtn = (float) Math.pow(input, 6); 
        return rtn;
    }
}
