/*
 * Draws a black cover over the view with a round transparent hole in its centre, and animates the
 * hole's radius to act as a camera shutter. Two 200 ms animators drive one shared progress value:
 * closing runs it from 1 to 0 and makes the view visible at its start, while opening runs it from
 * 0 to 1 and hides the view at its end. Each animator tick stores the value and invalidates, and
 * draw turns it into a radius from the size captured by resetStatus. resetStatus, reached through
 * initShutterAnimation, must therefore run after layout, or the width and height stay zero and so
 * does the hole. The isClosing and isOpening flags drop repeated requests, an open asked for
 * during a close waits until the close ends, and Callback reports when each animation finishes.
 */
package com.teltario.rcamera.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class ShutterAnimationView extends ImageView {
    private static final String TAG = "RCamera-ShutterAnimationView";

    private static final int SCREENSHOT_ASUS_ANIMATION_PIECE_DURATION = 200;
    private static final float SCREENSHOT_SCALE_IN_MIN_SCALE = 0.0f;
    private static final float SCREENSHOT_SCALE_IN_MAX_SCALE = 1.0f;

    private static final int DEFAULT_RADIUS_DIVIDER = 100;
    private static final int DEFAULT_RADIUS_DIVIDER_GUARDIAN = DEFAULT_RADIUS_DIVIDER - 1;

    private Paint mPaint;
    private ValueAnimator mScaleUpAnim;
    private ValueAnimator mScaleDownAnim;
    private int mWidth;
    private int mHeight;
    private float mAnimatorValue;
    private float mPreviousRadius = 0.0f;
    private Callback mCallback = null;

    /**
     * Set when a request is accepted, not when the posted animation starts, and cleared in the
     * matching onAnimationEnd.
     */
    private boolean isOpening = false;
    private boolean isClosing = false;
    /**
     * Records an open request that arrived while a close was still running, so the close listener
     * can start it afterwards.
     */
    private boolean showOpenAnimationAfterClosefinished = false;

    public ShutterAnimationView(Context context) {
        this(context, null);
    }

    public ShutterAnimationView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public ShutterAnimationView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // CLEAR makes the circle erase the pixels under it instead of painting over them, which is
        // what cuts the hole into the black cover.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mScaleDownAnim = createAsusScaleDownAnimation();
        mScaleUpAnim = createAsusScaleUpAnimation();
    }

    public void initShutterAnimation(){
        Log.v(TAG, "shutter initShutterAnimation()");

        resetStatus();
    }

    public void setCallback(Callback cb) {
        mCallback = cb;
    }

    public void resetStatus() {
        mWidth = getWidth();
        mHeight = getHeight();
    }

    /**
     * Draws the shutter at the given progress, from 0 (closed) to 1 (fully open); each animator
     * tick goes through this.
     */
    public void setAnimatorValueAndInvalidate(float value) {
        mAnimatorValue = value;
        invalidate();
    }

    // Scales the half-diagonal of the view from 1/100 (value near 0) up to its full length (value 1).
    private float getRadius() {
        // The halves use integer division. For a 1080x1920 view the half-diagonal is about
        // 1101.45, so progress 1 gives 1101.45 and progress 0.5 gives 1101.45 / 50.5, about 21.8,
        // which keeps the hole small until late in the range.
        mPreviousRadius = (float)Math.pow(
                Math.pow(mWidth / 2, 2) + Math.pow(mHeight / 2, 2), 0.5)
                / (DEFAULT_RADIUS_DIVIDER - DEFAULT_RADIUS_DIVIDER_GUARDIAN * mAnimatorValue);
        // At exactly 0 the formula would still leave a hole of 1/100 of the half-diagonal, so it
        // is forced to zero to close the shutter fully.
        if (mAnimatorValue == 0) {
            mPreviousRadius = 0;
        }

        return mPreviousRadius;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        float radius = getRadius();
        // Black cover with a transparent hole cut out in the center.
        canvas.drawColor(Color.BLACK);
        canvas.drawCircle(mWidth / 2, mHeight / 2, radius, mPaint);
    }

    public void playCloseShutterAnimation() {
        // Calls made before the close finishes are ignored.
        if (!isClosing) {
            isClosing = true;
            // Posting runs the animator switch on the view's UI thread.
            post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "playCloseShutterAnimation");
                    // Cancelling a running open also fires its onAnimationEnd, which sets the view
                    // to GONE, clears isOpening and reports that the open finished; the close's
                    // onAnimationStart then makes the view visible again.
                    mScaleUpAnim.cancel();
                    mScaleDownAnim.start();
                }
            });
        }
    }

    public void playOpenShutterAnimation() {
        // The open is not started here; the close listener calls this method again once the close
        // ends.
        if (isClosing) {
            showOpenAnimationAfterClosefinished = true;
        } else if (!isOpening) {
            isOpening = true;
            post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "playOpenShutterAnimation");
                    // If a close is still marked as started, end() jumps it to its final value and
                    // runs its end listener, so the two animators never drive the value at the
                    // same time.
                    if (mScaleDownAnim.isStarted()) {
                        mScaleDownAnim.end();
                    }
                    mScaleUpAnim.start();
                }
            });
        }
    }

    private ValueAnimator createAsusScaleUpAnimation() {
        ValueAnimator anim = ValueAnimator.ofFloat(SCREENSHOT_SCALE_IN_MIN_SCALE, SCREENSHOT_SCALE_IN_MAX_SCALE);
        anim.setInterpolator(new ScreenShotDecInterpolator());
        anim.setDuration(SCREENSHOT_ASUS_ANIMATION_PIECE_DURATION);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the hole covers the whole view, the view is hidden so the cover no longer
                // draws over anything.
                setVisibility(GONE);
                isOpening = false;
                if (mCallback != null) {
                    mCallback.onShutterOpenAnimationFinished();
                }
            }
        });

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (Float) animation.getAnimatedValue();
                setAnimatorValueAndInvalidate(t);
            }
        });

        return anim;
    }

    private ValueAnimator createAsusScaleDownAnimation() {
        ValueAnimator anim = ValueAnimator.ofFloat(SCREENSHOT_SCALE_IN_MAX_SCALE, SCREENSHOT_SCALE_IN_MIN_SCALE);
        anim.setInterpolator(new ScreenShotAccInterpolator());
        anim.setDuration(SCREENSHOT_ASUS_ANIMATION_PIECE_DURATION);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view may have been hidden by a previous open, so it is made visible before
                // the first frame of the close.
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isClosing = false;
                if (mCallback != null) {
                    mCallback.onShutterCloseAnimationFinished();
                }

                // The deferred open runs only after isClosing has been cleared, so
                // playOpenShutterAnimation takes its start branch instead of deferring again.
                if (showOpenAnimationAfterClosefinished == true) {
                    showOpenAnimationAfterClosefinished = false;
                    playOpenShutterAnimation();
                }
           }
        });

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (Float) animation.getAnimatedValue();
                setAnimatorValueAndInvalidate(t);
            }
        });

        return anim;
    }

    public interface Callback {
        public void onShutterCloseAnimationFinished();
        public void onShutterOpenAnimationFinished();
    }
}
