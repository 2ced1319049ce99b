/*
 * Rotates the whole layout to face a device orientation, animating along the shortest direction at
 * the fixed Rotatable speed. onOrientation adds a configured offset, records the target and
 * timing, and restarts a Handler loop. The LayoutRun runnable reposts itself every 16 ms, steps
 * the angle from elapsed time, and applies it with setRotation until the target is reached.
 */
package com.teltario.rcamera.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

public class RotatableRelativeLayout extends RelativeLayout implements Rotatable {
    private int mCurrentDegree = 0; // [0, 360)
    private int mStartDegree = 0;
    private int mTargetDegree = 0;
    /**
     * Added to every incoming degree modulo 360; for example, an allowance of 90 turns 270 into 0.
     */
    private int mRotationDegreeAllowance = 0;
    private long mAnimationStartTime = 0;
    private long mAnimationEndTime = 0;

    private boolean mbDoAnimation = true;
    private boolean mbClockwise = false; // Used for rotating in clockwise or counterclockwise

    private Handler mHandlerLayout = null;
    private int mHandlerPeriodTime = 16;

    public RotatableRelativeLayout(Context context) {
        super(context);
    }

    public RotatableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotatableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void enableRotateAnimation(boolean bEnable) {
        mbDoAnimation = bEnable;
    }

    public void onOrientation(int degree) {
        degree = (degree + mRotationDegreeAllowance) % 360;

        if (degree != mTargetDegree) {
            mTargetDegree = degree;
            if (mbDoAnimation) {
                mStartDegree = mCurrentDegree;
                mAnimationStartTime = AnimationUtils.currentAnimationTimeMillis();

                // Same shortest-path rule as the image view: a target 90 degrees away takes 90 *
                // 1000 / 720 = 125 ms.
                int diff = mTargetDegree - mCurrentDegree;
                diff = diff >= 0 ? diff : 360 + diff; // make it in range [0, 359]

                // Make it in range [-179, 180]. That's the shortest distance between the
                // two angles
                diff = diff > 180 ? diff - 360 : diff;

                mbClockwise = diff >= 0;
                mAnimationEndTime = mAnimationStartTime
                        + Math.abs(diff) * 1000 / Rotatable.ANIMATION_SPEED;
            } else {
                // Without animation the rotation is applied at once; the runnable posted below
                // then only reapplies it.
                mCurrentDegree = degree;
                this.setRotation(-mCurrentDegree);           
            }

            // Stopping first clears any pending runnable and the handler, so the restart leaves
            // exactly one runnable scheduled.
            stopUpdateLayout();
            startUpdateLayout();            
        }
    }
    
 
    public void setDefaultRotationAllowance(int allowanceDegree){
        mRotationDegreeAllowance = allowanceDegree;
    }
    
    private final Runnable LayoutRun = new Runnable() {
        public void run() {
            if (mCurrentDegree != mTargetDegree) {
                long time = AnimationUtils.currentAnimationTimeMillis();
                if (time < mAnimationEndTime) {
                    int deltaTime = (int) (time - mAnimationStartTime);
                    int degree = mStartDegree + (mbClockwise ? deltaTime : -deltaTime)
                            * Rotatable.ANIMATION_SPEED / 1000;
                    degree = degree >= 0 ? degree % 360 : degree % 360 + 360;
                    mCurrentDegree = degree;
                    // Keeps the loop going while the animation is unfinished; the handler is
                    // non-null here because only the stop path clears it.
                    mHandlerLayout.postDelayed(this, mHandlerPeriodTime);
                } else {
                    mCurrentDegree = mTargetDegree;
                    // At or past the end time the angle snaps to the target and the loop ends; the
                    // setRotation below still applies the final angle.
                    stopUpdateLayout();
                }
            }
            setRotation(-mCurrentDegree);
        }
    };
    
    public void startUpdateLayout() {
        if (mHandlerLayout == null) {
            // The Handler binds to the calling thread's Looper, so this must be called on a thread
            // that has one, such as the main thread.
            mHandlerLayout = new Handler();
            mHandlerLayout.postDelayed(LayoutRun, mHandlerPeriodTime);
        }
    }

    public void stopUpdateLayout() {
        if (mHandlerLayout != null) {
            mHandlerLayout.removeCallbacks(LayoutRun);
            mHandlerLayout = null;
        }
    }
}
