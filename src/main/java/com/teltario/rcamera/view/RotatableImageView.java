/*
 * Draws an image rotated about its center and optionally scaled, animating toward a target angle
 * at the fixed Rotatable speed along the shortest direction. onOrientation and
 * onOrientationWithScale only record start, target and timing and then call invalidate. onDraw
 * computes the current angle and scale from elapsed time and invalidates again until the end time,
 * so the animation advances one frame per draw. After the image, onDrawExtra may draw a hint icon
 * held in a static drawable shared by all instances.
 */
package com.teltario.rcamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.teltario.rcamera2.R;

public class RotatableImageView extends ImageView implements Rotatable {

    private int mCurrentDegree = 0; // [0, 360)
    private int mStartDegree = 0;
    private int mTargetDegree = 0;
    private float mCurrentScale = 1f;
    private float mStartScale = 1f;
    private float mTargetScale = 1f;
    private long mAnimationStartTime = 0;
    private long mAnimationEndTime = 0;

    /**
     * When false, target changes are applied at once without animating.
     */
    private boolean mbDoAnimation = true;
    private boolean mbClockwise = false; // Used for rotating in clockwise or counterclockwise

    private static final int NEW_HINT_X_TOKEN = 6;
    private static final int NEW_HINT_X_DEVISION = 11;
    private static final int NEW_HINT_Y_TOKEN = 1;
    private static final int NEW_HINT_Y_DEVISION = 3;
    
    /**
     * Static, so one drawable object is shared by every instance; it is loaded only by the
     * two-argument constructor and cleared by onDispatch.
     */
    protected static Drawable mNewHintIcon = null;
    protected int mNewHintIconVisibilty = View.INVISIBLE;
    
    public RotatableImageView(Context context) {
        super(context);
    }

    public RotatableImageView(Context context, AttributeSet attrs) {
    	super(context, attrs);
        // Only this constructor loads the hint drawable; instances built with the other
        // constructors rely on one already loaded.
        initailNewHintIcon();
    }

    public RotatableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void enableRotateAnimation(boolean bEnable) {
        mbDoAnimation = bEnable;
    }

    public void onOrientation(int degree) {
        if (degree != mTargetDegree) {
            mTargetDegree = degree;
            if (mbDoAnimation) {
                mStartDegree = mCurrentDegree;
                mAnimationStartTime = AnimationUtils.currentAnimationTimeMillis();

                // Current 270 and target 0 give -270, which wraps to 90: clockwise for 90 degrees,
                // lasting 90 * 1000 / 720 = 125 ms. Current 0 and target 270 give 270, which folds
                // to -90: counterclockwise for 125 ms.
                int diff = mTargetDegree - mCurrentDegree;
                diff = diff >= 0 ? diff : 360 + diff; // make it in range [0, 359]

                // Make it in range [-179, 180]. That's the shortest distance between the
                // two angles
                diff = diff > 180 ? diff - 360 : diff;

                mbClockwise = diff >= 0;
                mAnimationEndTime = mAnimationStartTime
                        + Math.abs(diff) * 1000 / Rotatable.ANIMATION_SPEED;
            } else {
                mCurrentDegree = mTargetDegree;
            }

            invalidate();
        }
    }

    public void onOrientationWithScale(int degree, float scale) {
        // The duration comes from the angle alone, so a scale change with an unchanged degree gets
        // zero duration, and onDraw applies the new scale on the next draw without animating.
        if ((degree != mTargetDegree) || (scale != mTargetScale)) {
            mTargetScale = scale;
            mTargetDegree = degree;
            if (mbDoAnimation) {
                mStartDegree = mCurrentDegree;
                mStartScale = mCurrentScale;
                mAnimationStartTime = AnimationUtils.currentAnimationTimeMillis();

                int diff = mTargetDegree - mCurrentDegree;
                diff = diff >= 0 ? diff : 360 + diff; // make it in range [0, 359]

                // Make it in range [-179, 180]. That's the shortest distance between the
                // two angles
                diff = diff > 180 ? diff - 360 : diff;

                mbClockwise = diff >= 0;
                mAnimationEndTime = mAnimationStartTime
                        + Math.abs(diff) * 1000 / Rotatable.ANIMATION_SPEED;
            } else {
                mCurrentDegree = mTargetDegree;
                mCurrentScale = mTargetScale;
            }

            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (null == drawable) {
            return;
        }
        Rect bounds = drawable.getBounds();
        int w = bounds.right - bounds.left;
        int h = bounds.bottom - bounds.top;
        if (w == 0 || h == 0) {
            return; // nothing to draw
        }
        long time = AnimationUtils.currentAnimationTimeMillis();
        // Elapsed time since the last target change drives both the angle and the scale.
        int deltaTime = (int) (time - mAnimationStartTime);
        boolean isNeedInvalidate = false;
        if (mCurrentDegree != mTargetDegree) {
            if (time < mAnimationEndTime) {
                // The angle advances 0.72 degree per millisecond from the start angle in the
                // chosen direction and is wrapped into [0, 360). For example, start 0,
                // counterclockwise, after 50 ms gives -36, which wraps to 324.
                int degree = mStartDegree + (mbClockwise ? deltaTime : -deltaTime)
                        * Rotatable.ANIMATION_SPEED / 1000;
                degree = degree >= 0 ? degree % 360 : degree % 360 + 360;
                mCurrentDegree = degree;
                isNeedInvalidate = true;
            } else {
                // Past the end time the angle snaps to the target, absorbing rounding from the
                // integer steps.
                mCurrentDegree = mTargetDegree;
            }
        }
        if (mCurrentScale != mTargetScale) {
            if (time < mAnimationEndTime) {
                // Scale moves linearly over the same time window as the rotation.
                mCurrentScale = mStartScale + deltaTime
                        / (float) (mAnimationEndTime - mAnimationStartTime)
                        * (mTargetScale - mStartScale);
                isNeedInvalidate = true;
            } else {
                mCurrentScale = mTargetScale;
            }
        }

        if (isNeedInvalidate) {
            // Requesting another draw keeps the animation running; once both angle and scale reach
            // their targets, no more frames are requested.
            invalidate();
        }

        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();

        int width = getWidth() - left - right;
        int height = getHeight() - top - bottom;

        int saveCount = canvas.save();
        // Moves the origin to the center of the padded area, then scales and rotates about it,
        // then shifts back by half the drawable's bounds so the drawable stays centered.
        canvas.translate(width / 2 + left, height / 2 + top);
        canvas.scale(mCurrentScale, mCurrentScale);
        canvas.rotate(-mCurrentDegree);
        canvas.translate(-w / 2, -h / 2);

        drawable.draw(canvas);

        canvas.restoreToCount(saveCount);

        // Runs after the canvas is restored, so the extra drawing is neither rotated nor scaled.
        onDrawExtra(canvas);
    }
    
    private void initailNewHintIcon(){
        if(mNewHintIcon == null){
            mNewHintIcon = getResources().getDrawable(R.drawable.asus_new_feature_icon);
        }
    }
    
    public void showNewHintIcon(int visible){
        mNewHintIconVisibilty = visible;
    }
    
    public static void onDispatch(){
    	// Drops the shared drawable; the next two-argument constructor loads it again.
    	mNewHintIcon = null;
    }
    
    protected void onDrawExtra(Canvas canvas) {
        // Requires the shared drawable to be loaded. The hint's left edge sits at 6/11 of the
        // clip's right edge and its bottom at 1/3 of the clip's bottom; for example, a clip ending
        // at 110 by 90 places it at left 60 and bottom 30.
        if (mNewHintIconVisibilty == View.VISIBLE) {
            int hintW = mNewHintIcon.getIntrinsicWidth();
            int hintH = mNewHintIcon.getIntrinsicHeight();
            
            Rect rect = canvas.getClipBounds();
            int l = rect.right * NEW_HINT_X_TOKEN / NEW_HINT_X_DEVISION;
            int r = rect.right * NEW_HINT_X_TOKEN / NEW_HINT_X_DEVISION + hintW;
            int t = rect.bottom * NEW_HINT_Y_TOKEN/NEW_HINT_Y_DEVISION - hintH;
            int b = rect.bottom * NEW_HINT_Y_TOKEN/NEW_HINT_Y_DEVISION;
            
            mNewHintIcon.setBounds(l, t, r, b);
            // Because the drawable is shared, these alpha and color-filter changes apply to every
            // instance that draws it.
            mNewHintIcon.setAlpha(255);
            mNewHintIcon.draw(canvas);
            mNewHintIcon.setColorFilter(null);
        }
    }
}
