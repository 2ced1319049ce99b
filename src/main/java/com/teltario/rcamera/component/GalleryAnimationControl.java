/*
 * Keeps the gallery shortcut icon and a floating animated copy of it in step. setGalleryIcon posts
 * to the UI thread, where setupGalleryIcon stores the new thumbnail. It then either plays the
 * bounce on an overlay created lazily in the parent layout, or tells registered callbacks that the
 * animation has ended. The overlay reports its last phase back through mAnimationListener, which
 * hides the real icon while that phase runs, then shows it and schedules a short highlight flash
 * on a shared Handler. setVisibility keeps the two views in opposite states, and onDispatch tears
 * everything down and nulls all references, after which null-guarded methods do nothing.
 */
package com.teltario.rcamera.component;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.teltario.rcamera.Utility;
import com.teltario.rcamera.control.RCameraAppController;
import com.teltario.rcamera.view.GalleryButton;
import com.teltario.rcamera2.R;

import java.util.ArrayList;

public class GalleryAnimationControl
{
    private static final String         TAG                                 = "RCamera-"
                                                                                    + GalleryAnimationControl.class
                                                                                            .getSimpleName();

    /**
     * Fixed id for the overlay, used to find one already added to the parent so that a second
     * control reuses it instead of adding another.
     */
    public static final int             GALLERY_ANIMATION_VIEW_ID           = 0x5876;

    /**
     * The overlay; found or created on the first animation and nulled on dispatch.
     */
    protected GalleryAnimationButton    mGalleryAnimationIcon               = null;

    protected ViewGroup                 mParentView                         = null;

    protected GalleryButton             mGalleryIcon                        = null;

    protected Activity                  mActivity                           = null;

    protected RCameraAppController      mController                         = null;

    /**
     * Created with the constructing thread's Looper, so the control must be built on a thread that
     * has one, normally the UI thread; all highlight posts run there.
     */
    protected Handler                   mTimerHandler                       = new Handler();

    /**
     * The current thumbnail, kept so startAnimation can hand it to the overlay and so the previous
     * one can be recycled when it is replaced.
     */
    protected Bitmap                    mBitmap                             = null;

    /**
     * Inner paddings parsed from string resources; each stays null when parsing yields null.
     */
    protected Rect                      mBurstModeInnerPadding              = null;

    protected Rect                      mNormalModeInnerPadding             = null;

    protected Rect                      mAnimationNormalModeInnerPadding    = null;

    /**
     * Registered listeners, kept free of duplicates by addCallback and cleared on dispatch.
     */
    protected ArrayList<GalleryAnimationButton.Callback> mCallbacks         = new ArrayList<GalleryAnimationButton.Callback>();

    public GalleryAnimationControl(Activity activity, ViewGroup parentView, GalleryButton view)
    {
        mActivity = activity;
        mParentView = parentView;
        mGalleryIcon = view;

        if (mGalleryIcon != null)
        {
            mGalleryIcon.setClickable(true);
        }

        // Always null in a new instance, so all three paddings are parsed on every construction.
        if (mBurstModeInnerPadding == null)
        {
            String padding = mActivity.getResources().getString(R.string.gallery_view_inner_large_padding);
            String paddingNormal = mActivity.getResources().getString(R.string.gallery_view_inner_normal_padding);
            String paddingAniNormal = mActivity.getResources().getString(R.string.gallery_animation_view_inner_normal_padding);
            Rect rect = null;

            if (padding != null)
            {
                rect = Utility.trancatePadding(padding, activity);
                if (rect != null)
                {
                    mBurstModeInnerPadding = rect;
                }
            }

            if (paddingNormal != null)
            {
                rect = Utility.trancatePadding(paddingNormal, activity);
                if (rect != null)
                {
                    mNormalModeInnerPadding = rect;
                }
            }

            if (paddingAniNormal != null)
            {
                rect = Utility.trancatePadding(paddingAniNormal, activity);
                if (rect != null)
                {
                    mAnimationNormalModeInnerPadding = rect;
                }
            }
        }
    }

    /**
     * Lets the control follow a newly created gallery view while keeping the existing overlay and
     * timer.
     */
    public void resetGalleryIcon(GalleryButton view)
    {
        mGalleryIcon = view;

        if (mGalleryIcon != null)
        {
            mGalleryIcon.setClickable(true);
        }
    }

    protected void prepareAnimationButton()
    {
        if (mGalleryIcon == null || mParentView == null)
        {
            Log.v(TAG, "gallery animation prepare failed, no parent or gallery icon found");
            return;
        }

        Log.v(TAG, "gallery animation prepare button");

        // The overlay is looked up by id first, so one left in the parent by an earlier control is
        // reused.
        if (mGalleryAnimationIcon == null)
        {
            mGalleryAnimationIcon = (GalleryAnimationButton) mParentView.findViewById(GALLERY_ANIMATION_VIEW_ID);

            if (mGalleryAnimationIcon == null)
            {
                // The overlay copies the icon's measured size, which is 0 by 0 if the icon has not
                // been measured yet. The same size drives the bitmap rounding in the overlay.
                int width = mGalleryIcon.getMeasuredWidth();
                int height = mGalleryIcon.getMeasuredHeight();

                // Pinned to the parent's top-right corner with margins from resources; these rules
                // take effect only in a RelativeLayout parent.
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width, height);
                param.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

                param.rightMargin = (int) mActivity.getResources().getDimension(R.dimen.gallery_animation_view_right_padding);
                param.topMargin = (int) mActivity.getResources().getDimension(R.dimen.gallery_animation_view_top_padding);

                mGalleryAnimationIcon = new GalleryAnimationButton(mActivity, null);
                mGalleryAnimationIcon.setId(GALLERY_ANIMATION_VIEW_ID);
                // Starts hidden; setImageBitmap on the overlay makes it visible when an animation
                // actually runs.
                mGalleryAnimationIcon.setVisibility(View.INVISIBLE);
                mGalleryAnimationIcon.setCorrespondingGalleryIconSize(width, height);

                mParentView.addView(mGalleryAnimationIcon, param);
            }
        }

        if (mGalleryAnimationIcon != null)
        {
            Log.v(TAG, "gallery animation prepare reset visiblity");

            mGalleryAnimationIcon.setVisibility(View.INVISIBLE);
            // Re-registered on every prepare, replacing whatever listener the overlay had before.
            mGalleryAnimationIcon.setListener(mAnimationListener);
        }
    }

    public void startWaitingAnimation()
    {
        if (mGalleryIcon != null)
        {
            mGalleryIcon.startWaitingAnimation();
        }
    }

    public void stopWaitingAnimation()
    {
        if (mGalleryIcon != null)
        {
            mGalleryIcon.stopWaitingAnimation();
        }
    }

    public void setHighlight(boolean highlight)
    {
        if (mGalleryIcon != null)
        {
            mGalleryIcon.setHighlight(highlight);
        }
    }

    public void setEnabled(boolean enabled)
    {
        if (mGalleryIcon != null)
        {
            mGalleryIcon.setEnabled(enabled);
            // Enabling also makes the icon clickable; disabling leaves clickability as it was.
            if (enabled)
            {
                setClickable(enabled);
            }
        }
    }

    public void setClickable(boolean clickable)
    {
        if (mGalleryIcon != null)
        {
            mGalleryIcon.setClickable(clickable);
        }
    }

    public void setVisibility(final int visibility)
    {
        if (mGalleryIcon != null)
        {
            mGalleryIcon.setVisibility(visibility);
        }

        if (mGalleryAnimationIcon != null)
        {
            // The overlay always takes the opposite state: showing the icon hides the overlay, and
            // any other value (INVISIBLE or GONE) shows it.
            mGalleryAnimationIcon.setVisibility(visibility == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public void setVisibilityAndHideAniIcon(final int visibility)
    {
        if (mGalleryIcon != null)
        {
            mGalleryIcon.setVisibility(visibility);
        }

        if (mGalleryAnimationIcon != null)
        {
            // Unlike setVisibility, this hides the overlay whatever value is given.
            mGalleryAnimationIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void clearGalleryIcon()
    {
        if (mGalleryIcon != null)
        {
            mGalleryIcon.setInnerIconBitmap(null);
        }
    }

    public boolean setGalleryIcon(final Bitmap bmp, final boolean highlight, final boolean animation)
    {
        boolean ret = false;

        // Returns true when the update was queued on the UI thread, not when it has been applied.
        // Returns false when the icon or the activity is gone.
        if (mGalleryIcon != null && mActivity != null)
        {
            ret = true;

            mActivity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // Checked again because onDispatch may have cleared the icon before the posted
                    // task runs.
                    if (mGalleryIcon != null)
                    {
                        mGalleryIcon.setInnerIconPadding(mNormalModeInnerPadding);
                    }

                    setupGalleryIcon(bmp, highlight, animation);
                }
            });
        }

        return ret;
    }

    private void setupGalleryIcon(Bitmap bmp, boolean highlight, boolean animation)
    {
        // If we need to start animation, we cannot
        // highlight gallery icon at the same time.
        if (animation)
        {
            highlight = false;
        }

        if (mGalleryIcon != null)
        {
            mGalleryIcon.stopWaitingAnimation();
            mGalleryIcon.setInnerIconBitmap(bmp);

            // The previous thumbnail is recycled only when it is a different bitmap that is
            // immutable and not yet recycled; passing the same bitmap twice keeps it alive.
            if (mBitmap != null && mBitmap != bmp && !mBitmap.isMutable() && !mBitmap.isRecycled())
            {
                mBitmap.recycle();
                System.gc();
            }
            // Assigned before startAnimation, which reads mBitmap to feed the overlay.
            mBitmap = bmp;

            if (animation)
            {
                startAnimation();
                for (GalleryAnimationButton.Callback callback : mCallbacks)
                {
                    if (callback != null)
                    {
                        callback.onGalleryAnimationStart();
                    }
                }
            }
            else
            {
                // Without animation, each callback is told straight away that the animation has
                // ended, with no matching start.
                for (GalleryAnimationButton.Callback callback : mCallbacks)
                {
                    if (callback != null)
                    {
                        callback.onGalleryAnimationEnd();
                    }
                }
            }

            // A non-null highlighted bitmap starts the flash at once; otherwise any pending flash
            // is cancelled. Because animation forces highlight off, an animated update cancels the
            // flash here, and the flash comes later from mAnimationListener.
            if (highlight && bmp != null)
            {
                resetGalleryIconTimer(false);
            }
            else
            {
                releaseGalleryIconTimer();
            }
            mGalleryIcon.postInvalidate();
        }
    }

    public void addCallback(GalleryAnimationButton.Callback callback)
    {
        // Duplicates are ignored. A null callback can be added once and is skipped whenever
        // callbacks are notified.
        if (!mCallbacks.contains(callback))
        {
            mCallbacks.add(callback);
        }
    }

    public void removeCallback(GalleryAnimationButton.Callback callback)
    {
        mCallbacks.remove(callback);
    }

    protected void resetGalleryIconTimer(boolean postDelay)
    {
        // Cancelling first keeps at most one flash task queued.
        releaseGalleryIconTimer();
        if (mTimerHandler != null)
        {
            if (postDelay)
            {
                mTimerHandler.postDelayed(mGalleryHighlightTimerRunnable, 100);
            }
            else
            {
                mTimerHandler.post(mGalleryHighlightTimerRunnable);
            }
        }
    }

    protected void releaseGalleryIconTimer()
    {
        if (mTimerHandler != null)
        {
            mTimerHandler.removeCallbacks(mGalleryHighlightTimerRunnable);
        }
    }

    /**
     * Toggles the highlight. Starting from off, it turns the highlight on, notifies end callbacks
     * and reposts itself for 500 ms later, when it turns the highlight off and stops, giving one
     * flash. Starting from on, it just turns the highlight off.
     */
    protected Runnable mGalleryHighlightTimerRunnable = new Runnable()
                                                      {
                                                          public void run()
                                                          {
                                                              if (mGalleryIcon != null)
                                                              {
                                                                  boolean isHighlighted = mGalleryIcon.isHighlighted();
                                                                  mGalleryIcon.setHighlight(!isHighlighted);
                                                                  mGalleryIcon.postInvalidate();

                                                                  if (!isHighlighted)
                                                                  {
                                                                      mTimerHandler
                                                                              .postDelayed(mGalleryHighlightTimerRunnable,
                                                                                      500);
                                                                      for (GalleryAnimationButton.Callback callback : mCallbacks)
                                                                      {
                                                                          if (callback != null)
                                                                          {
                                                                              callback.onGalleryAnimationEnd();
                                                                          }
                                                                      }
                                                                  }
                                                              }
                                                          }
                                                      };

    public void startAnimation()
    {
        // Makes sure the overlay exists and carries this control's listener before it is used.
        prepareAnimationButton();

        if (mGalleryAnimationIcon != null && mBitmap != null)
        {
            mGalleryIcon.setInnerIconPadding(mNormalModeInnerPadding);
            mGalleryAnimationIcon.setInnerIconPadding(mAnimationNormalModeInnerPadding);
            // Uses the device orientation at this moment; the overlay does not follow later
            // rotation.
            mGalleryAnimationIcon.setImageBitmap(mBitmap, RCameraAppController.getDeviceOrientation());
            // Hides the real icon and shows the overlay, since setVisibility keeps them opposite.
            // With no overlay or no thumbnail, the real icon is shown instead.
            setVisibility(View.INVISIBLE);
        }
        else
        {
            setVisibility(View.VISIBLE);
        }
    }

    public void stopAnimation()
    {
        if (mGalleryAnimationIcon != null)
        {
            // Only the overlay is told to stop; nothing here changes the real icon's visibility.
            mGalleryAnimationIcon.stopAnimation();
        }
    }

    public void onOrientationChange(int orientation)
    {
    }

    public void onDispatch()
    {
        Log.v(TAG, "gallery anim control, dispatch");
        // The timer is cancelled while the Handler still exists; the Handler is nulled at the end.
        releaseGalleryIconTimer();

        // Shows the real icon and hides the overlay while both references are still set.
        setVisibility(View.VISIBLE);

        if (mGalleryIcon != null)
        {
            mGalleryIcon.releaseInnerIconBitmap();
            mGalleryIcon.setHighlight(false);
        }

        if (mGalleryAnimationIcon != null)
        {
            // The overlay drops its listener and recycles its own bitmap, then is hidden. It stays
            // in the parent, so a later control can find it by id.
            mGalleryAnimationIcon.onDispatch();
            mGalleryAnimationIcon.setVisibility(View.GONE);
        }

        mGalleryAnimationIcon = null;
        mCallbacks.clear();
        mParentView = null;
        mActivity = null;
        mController = null;
        mGalleryIcon = null;
        mTimerHandler = null;
    }

    public void onScreenSizeChange(int orientation, int screentSize)
    {
    }

    /**
     * Receives only the overlay's last-phase start and its end, whether the bounce ran to
     * completion or was stopped.
     */
    protected Animation.AnimationListener mAnimationListener = new Animation.AnimationListener()
                                                   {
                                                       @Override
                                                       public void onAnimationStart(Animation animation)
                                                       {
                                                           // Hides the real icon and shows the overlay as the
                                                           // final phase begins.
                                                           setVisibility(View.INVISIBLE);
                                                       }

                                                       @Override
                                                       public void onAnimationRepeat(Animation animation)
                                                       {

                                                       }

                                                       @Override
                                                       public void onAnimationEnd(Animation animation)
                                                       {
                                                           Log.v(TAG, "control AnimationListener::onAnimationEnd");

                                                           // The overlay has already hidden itself by now. This
                                                           // shows the real icon, keeps the overlay hidden, and
                                                           // starts the highlight flash 100 ms later.
                                                           setVisibility(View.VISIBLE);
                                                           resetGalleryIconTimer(true);
                                                       }
                                                   };

    /**
     * Animator callbacks have no effect; the overlay reports through view Animation listeners
     * instead.
     */
    public void onAnimationCancel(Animator animation)
    {

    }

    public void onAnimationEnd(Animator animation)
    {
    }

    public void onAnimationRepeat(Animator animation)
    {

    }

    public void onAnimationStart(Animator animation)
    {
    }
}
