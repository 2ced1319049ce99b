/*
 * Shows a temporary overlay copy of the gallery thumbnail that plays a short bounce and then hides
 * itself. setImageBitmap rounds and rotates the bitmap, makes the view visible and arms a flag,
 * and the next onDraw starts the first of three chained AnimationSets. The chain listener starts
 * each following set when the previous one ends. The last set's listener hides the view and
 * forwards its start and end to the single outside listener. stopAnimation and onDispatch cut the
 * chain short through the shared mStopAnimation flag, and the one rotated bitmap this view created
 * is kept in mRecycleBmp so it can be recycled on the next image or on dispatch.
 */
package com.teltario.rcamera.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.teltario.rcamera.Utility;
import com.teltario.rcamera.control.RCameraAppController;
import com.teltario.rcamera.util.BitmapCreater;
import com.teltario.rcamera.view.GalleryButton;
import com.teltario.rcamera.view.Rotatable;

public class GalleryAnimationButton extends ImageView implements Rotatable
{
    private static final String TAG = "RCamera-RCamera-GalleryAnimationButton";

    public static final float EN_SCALE = 2.0f;

    public static final float DE_SCALE = 0.9f;

    public static final float VIEW_SCALE = 4.0f;

    private Animation.AnimationListener    mListener                = null;

    /**
     * Set by setImageBitmap and cleared by the first onDraw after it, so the bounce starts only
     * once the view is actually drawn while visible.
     */
    private boolean                        mPrepareAnimationToDraw  = false;

    /**
     * The three phases of the bounce. They are built once in prepareAnimation on the first layout
     * and reused for every later image, and they stay null until that first layout.
     */
    AnimationSet                           mAnimationSetFirst       = null;

    AnimationSet                           mAnimationSetSecond      = null;

    AnimationSet                           mAnimationSetThird       = null;

    /**
     * Phase durations in milliseconds: 60 + 70 + 200 gives a 330 ms bounce.
     */
    private int                            EN_SCALE_DURATION        = 60;

    private int                            DE_SCALE_DURATION        = 70;

    private int                            RESUME_DURATION          = 200;

    /**
     * When true, onDraw draws nothing and the chain listener ends at whichever phase is running
     * instead of starting the next one; setImageBitmap clears it.
     */
    private boolean                        mStopAnimation           = false;

    /**
     * Applied only inside setBackgroundResource; storing it with setInnerIconPadding does not
     * change the current padding.
     */
    private Rect                           mPaddingRect             = null;

    /**
     * Fixed offset added to every device orientation in rotateBitmap, chosen once in the
     * constructor from the device's natural orientation and whether the app runs reversed.
     */
    private int                            mRotationDegreeAllowance = 0;

    /**
     * The last bitmap rotateBitmap created. This view owns it and recycles it before creating the
     * next one and on dispatch.
     */
    private Bitmap                         mRecycleBmp              = null;

    /**
     * Target size passed to the rounding helper in setImageBitmap; it stays 0 until
     * setCorrespondingGalleryIconSize is called.
     */
    private int                            mGalleryIconWidth        = 0;

    private int                            mGalleryIconHeight       = 0;

    public GalleryAnimationButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // The cast requires the context to be an Activity. Landscape-natural devices get 0 or 180
        // and portrait-natural devices get 90 or 270. For example, a portrait-natural device that
        // is not reversed turns every image by an extra 90 degrees.
        if (Utility.isDefaultOrientationLandscape((Activity) context))
        {
            mRotationDegreeAllowance = RCameraAppController.isOrientationReverse() ? 180 : 0;
        }
        else
        {
            mRotationDegreeAllowance = RCameraAppController.isOrientationReverse() ? 270 : 90;
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The frame that starts the animation draws nothing itself; the image appears on the
        // following frames with the animation's transform applied.
        if (mPrepareAnimationToDraw && mAnimationSetFirst != null)
        {
            startAnimation(mAnimationSetFirst);
            mPrepareAnimationToDraw = false;
        }
        else if (!mStopAnimation)
        {
            // While stopped nothing is drawn, so the image is not shown after a stop.
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        // Runs on every layout, but prepareAnimation builds the sets only the first time.
        prepareAnimation(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setInnerIconPadding(Rect paddingRect)
    {
        mPaddingRect = paddingRect;
    }

    public void setCorrespondingGalleryIconSize(int width, int height)
    {
        mGalleryIconWidth = width;
        mGalleryIconHeight = height;
    }

    @Override
    public void setBackgroundResource(int resid)
    {
        // A background drawable with its own padding can replace the view's padding, so the stored
        // padding is put back afterwards.
        super.setBackgroundResource(resid);

        if (mPaddingRect != null)
        {
            setPadding(mPaddingRect.left, mPaddingRect.top, mPaddingRect.right, mPaddingRect.bottom);
        }
    }

    /**
     * Orientation is applied once per image, inside setImageBitmap, so live orientation callbacks
     * do nothing here.
     */
    @Override
    public void onOrientation(int orientation)
    {

    }

    public void onOrientationChange(int orientation)
    {

    }

    public void onScreenSizeChange(int orientation, int screentSize)
    {

    }

    private Bitmap rotateBitmap(Bitmap bmp, int orientation)
    {
        Matrix bmpMatrix;

        // The previous rotated copy is recycled before anything else, even when no new rotation
        // happens below, so the bitmap shown from the previous call is released here, before the
        // new one is set on the view.
        releaseBmp();

        // A negative orientation or a null bitmap skips rotation and returns the input unchanged.
        if (orientation >= 0 && bmp != null)
        {
            // Example: orientation 270 with allowance 270 gives (270 + 270 + 360) % 360 = 180; the
            // result always lies in 0..359.
            orientation = (orientation + mRotationDegreeAllowance + 360) % 360;

            bmpMatrix = new Matrix();
            // The negative angle turns the bitmap counter-clockwise by the combined orientation.
            bmpMatrix.postRotate(-orientation);

            Bitmap newBmp = BitmapCreater.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), bmpMatrix, false);
            // Only a new object is tracked for recycling; when the helper hands back the input
            // itself, nothing is owned here.
            if (bmp != newBmp)
            {
                mRecycleBmp = newBmp;
                bmp = newBmp;
            }
            else
            {
                mRecycleBmp = null;
            }
        }

        return bmp;
    }

    public void setImageBitmap(Bitmap bmp, int orientation)
    {
        // The result is sized to the gallery icon size set by setCorrespondingGalleryIconSize.
        Bitmap alterBmp = GalleryButton.getRoundedCornerBitmap(getContext(), bmp, mGalleryIconWidth, mGalleryIconHeight);

        // Once a rounded copy exists, an immutable source that is not yet recycled is recycled
        // here. A mutable source, or one for which no copy was made, is left to the caller.
        if (alterBmp != null && bmp != null && !bmp.isRecycled() && !bmp.isMutable())
        {
            Log.v(TAG, "animButton, setImageBitmap recycle mutable=" + bmp.isMutable());

            bmp.recycle();
        }

        // The rounded copy, rotated for the orientation passed in, becomes the displayed image.
        super.setImageBitmap(rotateBitmap(alterBmp, orientation));
        // Arming the flag and making the view visible lets the next onDraw start the bounce from
        // the first phase. Clearing mStopAnimation re-enables drawing after an earlier stop.
        mPrepareAnimationToDraw = true;
        mStopAnimation = false;

        setVisibility(View.VISIBLE);
    }

    public void stopAnimation()
    {
        // The flag is set first so that, if clearing ends the running phase, the chain listener
        // finishes rather than starting the next phase.
        mStopAnimation = true;
        clearAnimation();
    }

    private void releaseBmp()
    {
        if (mRecycleBmp != null)
        {
            mRecycleBmp.recycle();
            mRecycleBmp = null;
        }
    }

    /**
     * Start and end notifications for the gallery animation. GalleryAnimationControl calls these;
     * this view never does.
     */
    public static interface Callback
    {
        public void onGalleryAnimationStart();

        public void onGalleryAnimationEnd();
    }

    private void prepareAnimation(int left, int top, int right, int bottom)
    {
        // Built once; later layouts keep the existing sets and listeners.
        if (mAnimationSetFirst == null)
        {
            ScaleAnimation scale = null;
            ScaleAnimation scale2 = null;
            ScaleAnimation scale3 = null;

            // Each phase pairs one scale with one rotation of the same duration, both pivoting on
            // the view's centre (0.5 of its own width and height), so the icon grows and turns in
            // place.
            RotateAnimation rotate = null;
            RotateAnimation rotate2 = null;
            RotateAnimation rotate3 = null;

            // enlarge scale
            scale = new ScaleAnimation(1.8f,
                    1.3f,
                    1.8f,
                    1.3f,
                    ScaleAnimation.RELATIVE_TO_SELF,
                    0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF,
                    0.5f);
            scale.setDuration(EN_SCALE_DURATION);

            // shrink scale
            scale2 = new ScaleAnimation(1.3f,
                    0.8f,
                    1.3f,
                    0.8f,
                    ScaleAnimation.RELATIVE_TO_SELF,
                    0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF,
                    0.5f);
            scale2.setDuration(DE_SCALE_DURATION);

            // original scale
            scale3 = new ScaleAnimation(0.8f,
                    1.0f,
                    0.8f,
                    1.0f,
                    ScaleAnimation.RELATIVE_TO_SELF,
                    0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF,
                    0.5f);
            scale3.setDuration(RESUME_DURATION);

            // rotate from 15 degrees back to 0
            rotate = new RotateAnimation(15, 0, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(EN_SCALE_DURATION);

            // rotate counterclockwise to -20 degrees
            rotate2 = new RotateAnimation(0, -20, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            rotate2.setDuration(DE_SCALE_DURATION);

            // rotate back to the original angle
            rotate3 = new RotateAnimation(-20, 0, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            rotate3.setDuration(RESUME_DURATION);

            // Phase one, 60 ms linear: shrinks from 1.8x to 1.3x while turning from 15 degrees to
            // upright. Passing true makes both children use the set's interpolator.
            mAnimationSetFirst = new AnimationSet(true);
            mAnimationSetFirst.setInterpolator(new LinearInterpolator());
            mAnimationSetFirst.addAnimation(scale);
            mAnimationSetFirst.addAnimation(rotate);
            mAnimationSetFirst.setAnimationListener(mAnimationListener);

            // Phase two, 70 ms decelerating: 1.3x to 0.8x while turning to -20 degrees.
            mAnimationSetSecond = new AnimationSet(true);
            mAnimationSetSecond.setInterpolator(new DecelerateInterpolator());
            mAnimationSetSecond.addAnimation(scale2);
            mAnimationSetSecond.addAnimation(rotate2);
            mAnimationSetSecond.setAnimationListener(mAnimationListener);

            // Phase three, 200 ms decelerating: back to 1.0x and 0 degrees, so the view ends at
            // its laid-out size and angle. Only this set reports to the outside listener.
            mAnimationSetThird = new AnimationSet(true);
            mAnimationSetThird.setInterpolator(new DecelerateInterpolator());
            mAnimationSetThird.addAnimation(scale3);
            mAnimationSetThird.addAnimation(rotate3);
            mAnimationSetThird.setAnimationListener(mFinalAnimationListener);
        }
    }

    /**
     * Forwards only the last phase's events to mListener, so the outside listener sees one start
     * and one end per bounce.
     */
    protected Animation.AnimationListener mFinalAnimationListener = new Animation.AnimationListener()
                                                                  {
                                                                      @Override
                                                                      public void onAnimationStart(Animation animation)
                                                                      {
                                                                          if (mListener != null)
                                                                          {
                                                                              mListener.onAnimationStart(animation);
                                                                          }
                                                                      }

                                                                      @Override
                                                                      public void onAnimationRepeat(Animation animation)
                                                                      {
                                                                          if (mListener != null)
                                                                          {
                                                                              mListener.onAnimationRepeat(animation);
                                                                          }
                                                                      }

                                                                      @Override
                                                                      public void onAnimationEnd(Animation animation)
                                                                      {
                                                                          // Acts only while visible, so a second end after the
                                                                          // view is already hidden is not forwarded again.
                                                                          if (getVisibility() == View.VISIBLE)
                                                                          {
                                                                              setVisibility(View.INVISIBLE);
                                                                              clearAnimation();

                                                                              if (mListener != null)
                                                                              {
                                                                                  mListener.onAnimationEnd(animation);
                                                                              }
                                                                          }
                                                                      }
                                                                  };

    /**
     * Chains the phases by identity: the end of the first set starts the second, and the end of
     * the second starts the third. The third set has its own listener.
     */
    protected Animation.AnimationListener    mAnimationListener      = new Animation.AnimationListener()
                                                                     {
                                                                         @Override
                                                                         public void onAnimationStart(Animation animation)
                                                                         {
                                                                         }

                                                                         @Override
                                                                         public void onAnimationRepeat(Animation animation)
                                                                         {

                                                                         }

                                                                         @Override
                                                                         public void onAnimationEnd(Animation animation)
                                                                         {
                                                                             // A stop ends the whole bounce through the final
                                                                             // listener, which hides the view and notifies the
                                                                             // outside listener once.
                                                                             if (mStopAnimation)
                                                                             {
                                                                                 mFinalAnimationListener.onAnimationEnd(animation);
                                                                             }
                                                                             else if (animation == mAnimationSetFirst)
                                                                             {
                                                                                 startAnimation(mAnimationSetSecond);
                                                                             }
                                                                             else if (animation == mAnimationSetSecond)
                                                                             {
                                                                                 startAnimation(mAnimationSetThird);
                                                                             }

                                                                         }
                                                                     };

    /**
     * Stores a single listener, exactly as setListener does, replacing any earlier one rather than
     * adding to a list.
     */
    public void addListener(Animation.AnimationListener listener)
    {
        mListener = listener;
    }

    public void setListener(Animation.AnimationListener listener)
    {
        mListener = listener;
    }

    public void onDispatch()
    {
        // The listener is dropped first so that ending the animation here does not notify the
        // outside listener. The owned rotated bitmap is recycled last.
        mListener = null;
        stopAnimation();
        clearAnimation();
        releaseBmp();
    }
}
