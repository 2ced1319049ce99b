package com.teltario.rcamera.view;

/**
 * At 720 degrees per second, a 90-degree turn takes 125 ms.
 */
public interface Rotatable {
    /*A Fixed Animation Speed*/
	public static final int ANIMATION_SPEED = 720; // degrees per second
	
	public void onOrientation(int degree);

}
