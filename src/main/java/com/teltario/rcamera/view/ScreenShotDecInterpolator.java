package com.teltario.rcamera.view;

import android.view.animation.Interpolator;

/*
 * Customized Interpolator for Capture Action Transform Effect 
 */
public class ScreenShotDecInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        // Mirror of the accelerating curve: 0.5 maps to about 0.984.
        float rtn = 1 - (float) Math.pow(1 - input , 6);
        return rtn;
    }
}
