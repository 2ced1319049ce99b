/*
 * A rotatable thumbnail button that shows an inner icon bitmap with rounded corners, an optional
 * spinning progress drawable, and a fill effect that sweeps upward. Orientation calls set a target
 * angle and a start time. onDraw then moves mCurrentDegree and mCurrentScale toward their targets
 * on each frame and invalidates until the end time passes. onDraw applies the rotation to the
 * canvas first and then draws, in order, the background, the inner icon and the waiting animation.
 * setMode, setCaptureing and setCountDowning store state and recompute the enabled flag.
 */
package com.teltario.rcamera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.teltario.rcamera.util.BitmapCreater;
import com.teltario.rcamera2.R;

public class GalleryButton extends RotatableImageView {

    private static final String TAG = "RCamera-RCamera-GalleryButton";

	/**
	 * Ceiling for Drawable levels; the waiting animation's alpha of 0 to 1 is scaled onto 0 to
	 * 10000.
	 */
	protected static final int MAX_LEVEL = 10000;
	/**
	 * Rotation speed in degrees per second, so a 90 degree turn lasts 90 * 1000 / 270 = 333 ms.
	 */
	protected static final int ANIMATION_SPEED = 270;
	protected static final float sDisabledAlpha = 76.5f;

	private ViewMode mCurrentMode;
    private boolean mIsCaptureing, mIsCountDowning;
	
    protected int mMaskColor = Color.WHITE;
    protected ColorFilter mMaskColorFilter = null;
    protected boolean mInDrawing;
    protected long mLastDrawTime;
    protected ColorFilter mActiveColor = null;
    protected boolean mHighlight = false;
    protected boolean mFocused = false;
    protected int mPressedAlpha = 0;
    protected int mActiveAlpha = 0;
    protected Rect mInnerIconPadding = null;
    protected Bitmap mInnerIconBmp = null;
    protected boolean mRotatable = true;
    protected boolean mAllowanceEnabled = true;
    protected int mRotationDegreeAllowance = 90;
    protected Drawable mPressedBackgroundDrawable = null;
    protected Drawable mHighlightedDrawable = null;
    protected boolean mBackgroundPaddingAllow = true;
    protected boolean mFlipImage = false;
    protected int mCustomWidth = 0;
    protected int mCurrentDegree = 0;
    protected int mStartDegree = 0;
    /**
     * Starts at -1 so that the first onOrientation call, whatever its angle, differs from the
     * target and sets up an animation.
     */
    protected int mTargetDegree = -1;
    protected boolean mClockwise = false;
    protected long mAnimationStartTime = 0;
    protected long mAnimationEndTime = 0;
    protected boolean mShouldStartAnimationDrawable = false;
    protected Drawable mIndeterminateDrawable = null;
    protected Transformation mTransformation = null;
    protected AlphaAnimation mAnimation = null;
    protected LinearInterpolator mInterpolator = null;
    /**
     * Minimum gap in milliseconds between redraws that the waiting animation requests.
     */
    protected int mAnimationResolution = 33;
    protected Rect mOriginMargin = null;
    private long mProcessingStartTime = 0;
    private boolean isProcessing = false;
    private long mProcessingTime = 0;
    private float mCurrentScale = 1.0f;
    private float mStartScale = 1.0f;
    private float mTargetScale = 1.0f;
    private boolean mbClockwise = false;
    /**
     * When false, orientation changes jump straight to the target angle and scale with no
     * animation.
     */
    private boolean mbDoAnimation = true;
    protected ColorFilter mProcessingColorFilter = null;

    public GalleryButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	protected void setMode(ViewMode mode) {
        mCurrentMode = mode;
        updateView();
    }
	
	protected void setCaptureing(boolean isCaptureing) {
        mIsCaptureing = isCaptureing;
        updateView();
    }
	
	protected void setCountDowning(boolean isCountDowning) {
        mIsCountDowning = isCountDowning;
        updateView();
    }
	
	/**
	 * In CAMERA mode the button is disabled while a capture runs. In every other mode it is forced
	 * enabled, whatever the capture flag says.
	 */
	private void updateView() {
        if (mCurrentMode == ViewMode.CAMERA) {
            setEnabled(!mIsCaptureing);
        } else {
            setEnabled(true);
        }
        
        updateImage();
    }
	
	private void updateImage() {
	}
	
    /**
     * Returns null if the context or input is null, if either size is not positive, or if the
     * output bitmap can't be allocated. Otherwise the whole input is scaled into a width by height
     * ARGB_8888 bitmap, clipped to a rounded rectangle.
     */
    public static Bitmap getRoundedCornerBitmap(Context context, Bitmap input, int width, int height) {
        if (null == input || null == context || width <= 0 || height <= 0){
        	return null;
        }

        Rect srcRect = new Rect(0, 0, width, height);
        final Rect dstRect = new Rect(0, 0, width, height);
        final RectF dstRectF = new RectF(srcRect);
        final float roundPx = context.getResources().getDimension(R.dimen.rounded_corner_radius);
        
        Bitmap output = BitmapCreater.createBitmap(dstRect.width(), dstRect.height(),
                Bitmap.Config.ARGB_8888);
        if (null == output){
        	return null;
        }
        
        final Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();

        paint.setAntiAlias(true);
        
        // Clears the output to fully transparent, so the pixels outside the rounded corners stay
        // empty.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.argb(255, 0, 0, 0));

        canvas.drawRoundRect(dstRectF, roundPx, roundPx, paint);
        // SRC_IN keeps the source bitmap only where the opaque rounded rectangle was drawn, which
        // gives the mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // The source rect covers the whole input, so an input of any size is stretched to fill the
        // destination.
        srcRect = new Rect(0, 0, input.getWidth(), input.getHeight());

        canvas.drawBitmap(input, srcRect, dstRectF, paint);

        return output;
    }
	
    /**
     * Drops the current icon first, so only the progress drawable is shown while waiting. Nothing
     * happens unless the view is visible. The spinner is armed only when an inner icon padding has
     * been set, because onDrawInnerBitmap needs that padding to return a rect to draw into.
     */
    public void startWaitingAnimation() {
        releaseInnerIconBitmap();
        if (getVisibility() == View.VISIBLE) {
            if (mInnerIconPadding != null) {
                // The drawable is loaded once and kept. The callback lets the drawable schedule
                // its own invalidation through this view.
                if (mIndeterminateDrawable == null) {
                    mIndeterminateDrawable = getContext().getResources().getDrawable(R.drawable.progress_large_holo);
                    mIndeterminateDrawable.setCallback(this);
                }
                if (mAnimation == null) {
                    mInterpolator = new LinearInterpolator();
                    mTransformation = new Transformation();
                    // The alpha animation serves only as a repeating 0 to 1 clock over 3500 ms.
                    // onDrawWaitingAnimation reads its alpha and turns it into a drawable level
                    // rather than applying it as transparency.
                    mAnimation = new AlphaAnimation(0.0f, 1.0f);
                    mAnimation.setRepeatMode(Animation.RESTART);
                    mAnimation.setRepeatCount(Animation.INFINITE);
                    mAnimation.setDuration(3500);
                    mAnimation.setInterpolator(mInterpolator);
                    mAnimation.setStartTime(Animation.START_ON_FIRST_FRAME);
                }
                mShouldStartAnimationDrawable = true;
            }
            postInvalidate();
        }
    }
    
    public void stopWaitingAnimation() {
        mShouldStartAnimationDrawable = false;
        postInvalidate();
    }
    
    /**
     * Recycles the bitmap only when it is immutable and not already recycled, but always drops the
     * reference.
     */
    public void releaseInnerIconBitmap() {
        if (mInnerIconBmp != null) {
            if (!mInnerIconBmp.isRecycled() && !mInnerIconBmp.isMutable()) {
                mInnerIconBmp.recycle();
            }
            mInnerIconBmp = null;
        }
    }
    
    /**
     * The mask filter is active while the button is pressed or highlighted. The selected state
     * mirrors the highlight only when there is no dedicated highlighted drawable to show instead.
     */
    public void setHighlight(boolean isHighlight) {
        mHighlight = isHighlight;
        mActiveColor = (isPressed() || mHighlight) ? mMaskColorFilter : null;
        if (mHighlightedDrawable == null) {
            setSelected(isHighlight);
        }
        backgroundDrawableStateChanged();
    }
    
    public void setInnerIconPadding(Rect padding) {
        mInnerIconPadding = padding;
    }

    public boolean isHighlighted() {
        return mHighlight;
    }
    
    /**
     * Ignored until an inner icon padding is set. The size comes from the measured dimensions, so
     * a call made before measuring passes zero sizes, and the icon ends up null.
     */
    public void setInnerIconBitmap(Bitmap innerIconBitmap) {
        if (mInnerIconPadding != null) {
            if (mInnerIconBmp != null && !mInnerIconBmp.isRecycled() && !mInnerIconBmp.isMutable()) {
                Log.v(TAG, "setInnerIconBitmap mutable=" + mInnerIconBmp.isMutable());
                mInnerIconBmp.recycle();
            }
            mInnerIconBmp = getRoundedCornerBitmap(getContext(), innerIconBitmap, getMeasuredWidth(), getMeasuredHeight());
        }
    }

    /**
     * Has no effect without a pressed background drawable. When the button is highlighted, the
     * highlighted drawable wins over the pressed one. When it is neither pressed, focused nor
     * highlighted, the background is removed.
     */
    private void backgroundDrawableStateChanged() {
        if (mPressedBackgroundDrawable != null) {
            if (isPressed() || mFocused || mHighlight) {
                if (mHighlight && mHighlightedDrawable != null) {
                    setBackground(mHighlightedDrawable);
                } else {
                    setBackground(mPressedBackgroundDrawable);
                }
            } else {
                setBackground(null);
            }
        }
    }

    /**
     * Returns true, and copies the inset rect into outPadding, only when a padding is set and
     * there is an icon bitmap or a progress drawable to draw. The caller uses that rect to place
     * the waiting animation.
     */
    protected boolean onDrawInnerBitmap(Canvas canvas, Rect outPadding) {
        boolean rtn = false;
        if (mInnerIconPadding != null && (mInnerIconBmp != null || mIndeterminateDrawable != null)) {
            Rect paddingRect = canvas.getClipBounds();
            if (mRotatable) {
                // The insets are swapped to match the current angle. For padding left 10, top 20,
                // right 30, bottom 40 at 90 degrees, the rect shrinks by 20 on the left, 10 on the
                // top, 40 on the right and 30 on the bottom. Angles in between, seen
                // mid-animation, use the unrotated insets.
                switch (mCurrentDegree) {
                    case 0:
                        paddingRect.set(paddingRect.left + mInnerIconPadding.left,
                                paddingRect.top + mInnerIconPadding.top,
                                paddingRect.right - mInnerIconPadding.right,
                                paddingRect.bottom - mInnerIconPadding.bottom);
                        break;
                    case 90:
                        paddingRect.set(paddingRect.left + mInnerIconPadding.top,
                                paddingRect.top + mInnerIconPadding.left,
                                paddingRect.right - mInnerIconPadding.bottom,
                                paddingRect.bottom - mInnerIconPadding.right);
                        break;
                    case 180:
                        paddingRect.set(paddingRect.left + mInnerIconPadding.left,
                                paddingRect.top + mInnerIconPadding.bottom,
                                paddingRect.right - mInnerIconPadding.right,
                                paddingRect.bottom - mInnerIconPadding.top);
                        break;
                    case 270:
                        paddingRect.set(paddingRect.left + mInnerIconPadding.bottom,
                                paddingRect.top + mInnerIconPadding.left,
                                paddingRect.right - mInnerIconPadding.top,
                                paddingRect.bottom - mInnerIconPadding.right);
                        break;
                    default:
                        paddingRect.set(paddingRect.left + mInnerIconPadding.left,
                                paddingRect.top + mInnerIconPadding.top,
                                paddingRect.right - mInnerIconPadding.right,
                                paddingRect.bottom - mInnerIconPadding.bottom);
                        break;
                }
            } else {
                paddingRect.set(paddingRect.left + mInnerIconPadding.left,
                        paddingRect.top + mInnerIconPadding.top,
                        paddingRect.right - mInnerIconPadding.right,
                        paddingRect.bottom - mInnerIconPadding.bottom);
            }
            // Any exception from drawing the bitmap is swallowed, and the method still reports the
            // rect as drawn.
            if (mInnerIconBmp != null) {
                try {
                    canvas.drawBitmap(mInnerIconBmp, 
                            new Rect(0 ,0, mInnerIconBmp.getWidth(), mInnerIconBmp.getHeight()),
                            paddingRect, new Paint());
                } catch (Exception e) {
                    // drawing failures are ignored
                }
            }
            if (outPadding != null) {
                outPadding.set(paddingRect);
            }
            rtn = true;
        }
        return rtn;
    }
    
    @Override
	protected void onDraw(Canvas canvas) {
        // The image drawable takes precedence, and the background is the fallback.
        Drawable drawable = getBackground();
        Drawable bgDrawable = getDrawable();
        if (bgDrawable == null) {
            bgDrawable = drawable;
        }
        if (mActiveColor != null && bgDrawable != null) {
            // A state list is resolved to the child drawable for its current state, so the mask
            // filter lands on the drawable that is actually painted.
            if (bgDrawable instanceof StateListDrawable) {
                bgDrawable = ((StateListDrawable) bgDrawable).getCurrent();
            }
            if (bgDrawable != null && mMaskColorFilter != null) {
                bgDrawable.setColorFilter(mMaskColorFilter);
            }
        }
        int saveCount = canvas.save();
        onDrawCanvasRotation(canvas, bgDrawable);
        if (!mRotatable) {
            super.onDraw(canvas);
        } else if (bgDrawable != null) {
            if (isProcessing) {
                onDrawProcessing(canvas, bgDrawable);
            } else {
                bgDrawable.draw(canvas);
            }
        }
        
        // Removes the filter after drawing so that it doesn't stay on the shared drawable once the
        // highlight ends.
        if ((mActiveColor != null) && (bgDrawable != null)){
        	bgDrawable.setColorFilter((ColorFilter)null);
        }
        
        onDrawExtra(canvas);
        Rect paddingRect = new Rect(0, 0, 0, 0);
        boolean rtn = onDrawInnerBitmap(canvas, paddingRect);
        if (rtn) {
            onDrawWaitingAnimation(canvas, paddingRect);
        }

        // The canvas is restored only in the rotatable case, the only case in which
        // onDrawCanvasRotation changed it.
        if (mRotatable)
        	canvas.restoreToCount(saveCount);
        
        // Advances the angle and scale for the next frame. For a counterclockwise turn that
        // started at 0, after 100 ms the offset is -100 * 270 / 1000 = -27, and the wrap gives -27
        // % 360 + 360 = 333.
        long now = AnimationUtils.currentAnimationTimeMillis();
        int deltaTime = (int) (now - mAnimationStartTime);
        boolean isNeedInvalidate = false;

        if (mCurrentDegree != mTargetDegree) {
            if (now < mAnimationEndTime) {
                int offset = mbClockwise ? deltaTime : -deltaTime;
                offset = offset * ANIMATION_SPEED / 1000;
                int degree = mStartDegree + offset;

                if (degree >= 0) {
                    degree = degree % 360;
                } else {
                    degree = degree % 360 + 360;
                }

                mCurrentDegree = degree;
                isNeedInvalidate = true;
            } else {
                mCurrentDegree = mTargetDegree;
            }
        }
        
        // The scale moves linearly over the same window as the rotation. If the angle didn't
        // change, the end time equals the start time, so the scale jumps to its target on the next
        // frame.
        if (mCurrentScale != mTargetScale) {
            if (now < mAnimationEndTime) {
                mCurrentScale = mStartScale + (float) deltaTime / (mAnimationEndTime - mAnimationStartTime) * (mTargetScale - mStartScale);
                isNeedInvalidate = true;
            } else {
                mCurrentScale = mTargetScale;
            }
        }

        if (isNeedInvalidate) {
            invalidate();
        }
        
        canvas.rotate(-mCurrentDegree);
	}

    /**
     * Only acts when the view is rotatable and the drawable has a non-empty size. If the content
     * is larger than the padded view area, it is shrunk with FIT_CENTER. It then rotates the
     * drawable about the view's center and, if requested, mirrors it horizontally.
     */
    protected void onDrawCanvasRotation(Canvas canvas, Drawable drawable) {
        if (mRotatable && drawable != null) {
            Rect bounds = drawable.getBounds();
            int w = bounds.right - bounds.left;
            int h = bounds.bottom - bounds.top;

            if (w == 0 || h == 0)
                return; // nothing to draw

            if (mCurrentDegree != mTargetDegree) {
                long time = AnimationUtils.currentAnimationTimeMillis();
                if (time < mAnimationEndTime) {
                    int deltaTime = (int) (time - mAnimationStartTime);
                    int degree = mStartDegree + (mbClockwise ? deltaTime : -deltaTime) * ANIMATION_SPEED / 1000;
                    degree = degree >= 0 ? degree % 360 : degree % 360 + 360;
                    mCurrentDegree = degree;
                    invalidate();
                } else {
                    mCurrentDegree = mTargetDegree;
                }
            }

            int left = getPaddingLeft();
            int top = getPaddingTop();
            int right = getPaddingRight();
            int bottom = getPaddingBottom();

            int width = getWidth() - left - right;
            int height = getHeight() - top - bottom;

            // For example, a 200x100 drawable in a 100x100 area gives min(0.5, 1.0) = 0.5.
            if (getScaleType() == ImageView.ScaleType.FIT_CENTER && (width < w || height < h)) {
                float ratio = Math.min((float) width / w, (float) height / h);
                canvas.scale(ratio, ratio, (float) width / 2, (float) height / 2);
            }

            // Moves the origin to the center, rotates, then steps back by half the drawable's
            // size, so the drawable turns about its own middle.
            canvas.translate(left + width / 2, top + height / 2);
            canvas.rotate(-mCurrentDegree);
            canvas.translate(-w / 2, -h / 2);
            if (mFlipImage) {
                canvas.scale(-1f, 1f, w / 2, h / 2);
            }
        }
    }
    
    /**
     * Squares the given rect by trimming its bottom or right edge, keeping the top-left corner. A
     * 100x80 rect becomes 80x80. When the spinner is turned off, the animation objects are
     * discarded, so the next startWaitingAnimation builds fresh ones.
     */
    protected void onDrawWaitingAnimation(Canvas canvas, Rect biasRect) {
        if (canvas != null && biasRect != null) {
            if (mShouldStartAnimationDrawable && mIndeterminateDrawable != null) {
                Rect bounds = new Rect(biasRect);
                int width = bounds.width();
                int height = bounds.height();
                if (width != height) {
                    if (width < height) {
                        bounds.bottom -= (height - width);
                    } else if (height < width) {
                        bounds.right -= (width - height);
                    }
                }
                mIndeterminateDrawable.setBounds(bounds);
                long drawingTime = getDrawingTime();
                // Sets the level from the animation's current alpha, so an alpha of 0.5 gives
                // level 5000. mInDrawing is true only while setLevel runs.
                if (mAnimation != null && mTransformation != null) {
                    mAnimation.getTransformation(drawingTime, mTransformation);
                    float scale = mTransformation.getAlpha();
                    try {
                        mInDrawing = true;
                        mIndeterminateDrawable.setLevel((int) (scale * MAX_LEVEL));
                    } finally {
                        mInDrawing = false;
                    }
                    // Requests at most one delayed redraw per 33 ms window, which keeps the
                    // spinner going without flooding the message queue.
                    if (System.currentTimeMillis() - mLastDrawTime >= mAnimationResolution) {
                        mLastDrawTime = System.currentTimeMillis();
                        postInvalidateDelayed(mAnimationResolution);
                    }
                }
                mIndeterminateDrawable.draw(canvas);
            } else {
                mAnimation = null;
                mTransformation = null;
            }
        }
    }
    
    /**
     * Draws the drawable at alpha 100, then draws it again at full alpha, clipped to a strip that
     * grows from the bottom. When mProcessingTime is 1000 and the canvas is 200 high, 250 ms in
     * the cut is 50, so the bottom 50 px are opaque. Once the time runs out, the processing state
     * ends and the button is enabled again.
     */
    protected void onDrawProcessing(Canvas canvas, Drawable drawable) {
        long currTime = AnimationUtils.currentAnimationTimeMillis();
        long deltaTime = currTime - mProcessingStartTime;
        if (deltaTime > mProcessingTime) {
            isProcessing = false;
            this.setEnabled(true);
        }
        float cutHeight = (float)deltaTime / mProcessingTime * canvas.getHeight();
        float heightPos = canvas.getHeight() - cutHeight;
        drawable.setAlpha(100);
        drawable.draw(canvas);
        if (mProcessingColorFilter != null) {
            drawable.setColorFilter(mProcessingColorFilter);
        }
        drawable.setAlpha(255);
        canvas.clipRect(0, heightPos, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        // Removes the processing filter so it doesn't carry over to later normal draws.
        drawable.setColorFilter(null);
        invalidate();
    }

    /**
     * Sets up a shortest-path turn toward the new angle. Going from 0 to 270 gives a diff of 270,
     * which becomes -90, a counterclockwise turn lasting 333 ms. Repeating the current target does
     * nothing.
     */
    @Override
	public void onOrientation(int orientation) {
        super.onOrientation(orientation);
        if (orientation != mTargetDegree) {
            mTargetDegree = orientation;
            if (mbDoAnimation) {
                mStartDegree = mCurrentDegree;
                mAnimationStartTime = AnimationUtils.currentAnimationTimeMillis();
                
                int diff = mTargetDegree - mCurrentDegree;
                diff = diff >= 0 ? diff : 360 + diff; // make it in range [0, 359]
    
                // Make it in range [-179, 180]. That's the shortest distance between the two angles
                diff = diff > 180 ? diff - 360 : diff;
    
                // A diff of exactly 180 counts as clockwise.
                mbClockwise = diff >= 0;
                mAnimationEndTime = mAnimationStartTime + Math
                        .abs(diff) * 1000 / ANIMATION_SPEED;
            } else {
                mCurrentDegree = orientation;
            }
            invalidate();
        }
	}
    
    /**
     * Works like onOrientation but also records a target scale. A change to either the angle or
     * the scale restarts the animation from the current values.
     */
    @Override
    public void onOrientationWithScale(int orientation, float scale) {
        super.onOrientationWithScale(orientation, scale);
        if ((orientation != mTargetDegree) || (scale != mTargetScale)) {
            mTargetScale = scale;
            mTargetDegree = orientation;
            if (mbDoAnimation) {
                mStartDegree = mCurrentDegree;
                mStartScale = mCurrentScale;
                mAnimationStartTime = AnimationUtils.currentAnimationTimeMillis();
                
                int diff = mTargetDegree - mCurrentDegree;
                diff = diff >= 0 ? diff : 360 + diff; // make it in range [0, 359]
    
                // Make it in range [-179, 180]. That's the shortest distance between the two angles
                diff = diff > 180 ? diff - 360 : diff;
    
                mbClockwise = diff >= 0;
                mAnimationEndTime = mAnimationStartTime + Math
                        .abs(diff) * 1000 / ANIMATION_SPEED;
            } else {
                mCurrentDegree = orientation;
                mCurrentScale = scale;
            }
            invalidate();
        }
    }
}
