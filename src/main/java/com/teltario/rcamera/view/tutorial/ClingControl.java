/*
 * Runs the tutorial overlay: maps each Page to a portrait or landscape Cling view, shows it, steps
 * through pages when buttons are pressed, and cross-fades to the other layout on rotation.
 * onOrientation stores the portrait flag and degree, and each newly shown cling gets them.
 * showCling turns the previous active cling into the inactive one so rotateControl can fade it out
 * while the new one fades in. Callback hooks report each show, dismiss and final close. onDispatch
 * releases the activity, callback and animators.
 */
package com.teltario.rcamera.view.tutorial;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.teltario.rcamera.view.Rotatable;
import com.teltario.rcamera.view.tutorial.Cling.Page;
import com.teltario.rcamera2.R;

public class ClingControl implements Rotatable {

    private Activity mActivity = null;

    /**
     * The cling now on screen; it is null before the first show and after any dismiss.
     */
    private Cling mActiveCling = null;

    /**
     * The cling shown just before the current one, kept only so a rotation can fade it out.
     */
    private Cling mInactiveCling = null;

    /**
     * Set true by initCling when a view is found and false by every dismiss.
     */
    private boolean mClingShown = false;

    private Callback mCallback = null;
    
    private ObjectAnimator mVisToinvisAnimator = null;
    
    private ObjectAnimator mInvisTovisAnimator = null;
    
    /**
     * Last page passed to showCling; rotation re-shows it, and onDismissClingPage and
     * isClingAboutPage read it.
     */
    private Page mCurrentClingPage ;
    
    private boolean mIsPortrait = false; 
    
    /**
     * Last degree from onOrientation, applied to every cling as it is shown.
     */
    private int mDegree = 0;

	/**
	 * onShowCling also fires on re-shows caused by rotation, and onDismissCling fires on every
	 * dismiss. onCloseCling fires only when a button ends the tutorial.
	 */
	public interface Callback {
        public void onDismissCling (Page page);

        public void onShowCling (Page page);
        
        public void onCloseCling(Page page);
    }

    public void setCallback (Callback cb) {
        mCallback = cb;
    }

    public ClingControl (Activity activity) {
        mActivity = activity;
        if (mActivity != null) {
            // Both the landscape and the portrait containers are made visible, so either set of
            // cling views can appear.
            FrameLayout container = (FrameLayout) mActivity.findViewById(R.id.cling);
            FrameLayout cling_container = (FrameLayout) mActivity.findViewById(R.id.cling_portrait);
            if (container != null) {
                container.setVisibility(View.VISIBLE);
            }
            if (cling_container != null) {
                cling_container.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The page is resolved against the current orientation before the active cling changes. If no
     * view matches, mActiveCling becomes null while the old cling stays in mInactiveCling.
     */
    public void showCling (Page page) {
        int clingId = getClingId(page);
        if (mActiveCling != null) {
            mInactiveCling = mActiveCling;
        }
        mActiveCling = initCling(clingId, page);
        mCurrentClingPage = page;
        if (mCallback != null) {
            mCallback.onShowCling(page);
        }
    }
    
    boolean  isDeviceInPortrait(){
    	return mIsPortrait;
    }
    
    /**
     * Example: in portrait, _touch_to_capture resolves to
     * R.id.cling_port_first_tutorial_touch_to_shot; in landscape it resolves to
     * R.id.cling_first_tutorial_touch_to_shot.
     */
    private int getClingId (Page page) { 	
    	boolean isPortrait = isDeviceInPortrait();
        if (mActiveCling != null) {
        	if (!isPortrait) {
				return getLandscapeClingId(page);
			} else {
				return getPortraitClingId(page);
			}
        } else {
        	if (isPortrait) {
        		return getPortraitClingId(page);
        	} else {
        		return getLandscapeClingId(page);
        	}
        }
    }
    
    private int getLandscapeClingId(Page page){
    	// 0 is returned when page is null.
    	int clingId = 0;
        if (page != null) {
            switch (page) {
                case _tutorial_beginning:
                    clingId = R.id.cling_first_run;
                    break;
                case _say_to_watch:
                    clingId = R.id.cling_first_tutorial_launched_by_voice;
                    break;
                case _touch_to_capture:
                    clingId = R.id.cling_first_tutorial_touch_to_shot;
                    break;
                case _twist_to_shot:
                    clingId = R.id.cling_first_twist_to_shot;
                    break;
                case _cling_about_page:
                    clingId = R.id.cling_about_page;
                    break;
            }
        }
        return clingId;
    }

    private int getPortraitClingId(Page page){
    	int clingId = 0;
        if (page != null) {
            switch (page) {
                case _tutorial_beginning:
                    clingId = R.id.cling_port_first_run;
                    break;
                case _say_to_watch:
                    clingId = R.id.cling_port_first_tutorial_launched_by_voice;
                    break;
                case _touch_to_capture:
                    clingId = R.id.cling_port_first_tutorial_touch_to_shot;
                    break;
                case _twist_to_shot:
                    clingId = R.id.cling_port_first_tutorial_twist_to_shot;
                    break;
                case _cling_about_page:
                    clingId = R.id.cling_port_about_page;
                    break;
            }
        }
        return clingId;
    }
    
    /**
     * Returns null when the activity has been released or the id matches no view; mClingShown is
     * then left unchanged.
     */
    private Cling initCling (int clingId, Page cling) {
        if (mActivity == null) {
            return null;
        }
        Cling v = (Cling) mActivity.findViewById(clingId);
        if (v != null) {
            v.init(cling);
            v.setVisibility(View.VISIBLE);
            // A hardware layer lets the alpha fades in rotateControl be composited from the layer,
            // and setAlpha(1) clears any partial alpha left by an earlier fade.
            v.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            v.setAlpha(1);
            v.onOrientation(mDegree);
            mClingShown = true;
        }
        return v;
    }

    public boolean isClingShown () {
        return mClingShown;
    }

    /**
     * The three next buttons move to the following page through prepareNextCling and return
     * without onCloseCling. For example, cling_start hides _tutorial_beginning and shows
     * _touch_to_capture. The other listed ids end the tutorial. For an unlisted id, page stays
     * null and the dismiss and close steps still run with null.
     */
    public void onDismissCling (View view) {
    	Page page = null;
        switch (view.getId()) {
            case R.id.cling_start:
                prepareNextCling(Page._tutorial_beginning, Page._touch_to_capture);
                return;
            case R.id.cling_dismiss:
            	page = Page._tutorial_beginning;
                break;
            case R.id.cling_twist_to_shot_next:
            	page = Page._twist_to_shot;
                break;
            case R.id.cling_touch_to_capture_next:
                prepareNextCling(Page._touch_to_capture, Page._twist_to_shot);
                return;
            case R.id.cling_launched_by_voice_next:
                prepareNextCling(Page._say_to_watch, Page._touch_to_capture);
                return;
            case R.id.cling_dismiss_about_page:
            	page = Page._cling_about_page;
                break;
        }
        dismissCling(page);
        mActiveCling = null;
        if (mCallback != null) {
            mCallback.onCloseCling(page);
        }
    }

    private void prepareNextCling (Page dispatched, Page next) {
        dismissCling(dispatched);
        showCling(next);
    }

    /**
     * Both orientation variants of the page are hidden and cleaned up, because rotation may have
     * shown either one. Both cling references are then cleared.
     */
    private void dismissCling (Page page) {

        int clingId = getPortraitClingId(page);
        Cling v = (Cling) mActivity.findViewById(clingId);
        if (v != null) {
            v.setVisibility(View.GONE);
            v.cleanup();
        }

        clingId = getLandscapeClingId(page);
        v = (Cling) mActivity.findViewById(clingId);
        if (v != null) {
            v.setVisibility(View.GONE);
            v.cleanup();
        }

        mClingShown = false;
        if (mCallback != null) {
            mCallback.onDismissCling(page);
        }
        
        mInactiveCling = null;
        mActiveCling = null;
    }

    /*
     * Make sure we cleanup our references when we're dispatched.
     */
    public void onDispatch () {
        mActiveCling = null;
        mActivity = null;
        mCallback = null;
        
        // Listeners are removed before end() so that jumping to the end does not run the
        // hide-and-cleanup listener after release.
        if(mVisToinvisAnimator != null){
            mVisToinvisAnimator.removeAllListeners();
            mVisToinvisAnimator.end();
        }
        mVisToinvisAnimator = null;
        
        if(mInvisTovisAnimator != null){
            mInvisTovisAnimator.removeAllListeners();
            mInvisTovisAnimator.end();
        }
        mInvisTovisAnimator = null;
    }

    /**
     * The degree argument is ignored; the layout is picked from the orientation last stored by
     * onOrientation.
     */
    public void onOrientationChange (int degree) {
        if(mActiveCling != null){
            rotateControl();
        }
    }
    public void onScreenSizeChange(int oldScreenSize, int newScreenSize) {
    }
    /**
     * Cancelling the running fade-out calls the listener's onAnimationEnd, which hides the old
     * inactive cling before showCling replaces that field. When the page resolves to the same view
     * in the new orientation, active and inactive are equal and no fade runs. Otherwise the new
     * cling fades from 0.5 to 1 in 200 ms, and the old one fades from 1 to 0.2 in 300 ms before it
     * is hidden.
     */
    private void  rotateControl(){
        if(mVisToinvisAnimator != null ){
            mVisToinvisAnimator.cancel();
        }
        
        showCling(mCurrentClingPage);
        
        if(mActiveCling == mInactiveCling ){
            return;
        }
        mInvisTovisAnimator = ObjectAnimator.ofFloat(mActiveCling, "alpha", new float[] {0.5f, 1});
        mInvisTovisAnimator.setDuration(200);
        mInvisTovisAnimator.start();
        if(mInactiveCling != null){
            mVisToinvisAnimator = ObjectAnimator.ofFloat(mInactiveCling, "alpha", new float[] {1, 0.2f});
            mVisToinvisAnimator.setDuration(300);
            mVisToinvisAnimator.addListener(mRotateAnimatorListener);
            mVisToinvisAnimator.start();
        } 
    }
    
    /**
     * One listener instance serves every fade-out and acts on whatever mInactiveCling holds when
     * the fade ends.
     */
    RotateAnimatorListenerAdapter mRotateAnimatorListener = new RotateAnimatorListenerAdapter();
    
    public class RotateAnimatorListenerAdapter extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            if(mInactiveCling != null){
                
                mInactiveCling.setVisibility(View.GONE);
                
                mInactiveCling.cleanup();
                
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            super.onAnimationCancel(animation);
        }
    }

	@Override
	public void onOrientation(int degree) {
        // 90 and 270 mean portrait, and 0, 180 and 360 mean landscape. Any other value, such as
        // 45, keeps the previous flag but still updates mDegree.
        if(degree == 90 || degree == 270){
			mIsPortrait = true;
        } else if (degree == 360 || degree == 180 || degree == 0) {
			mIsPortrait = false;
        }
        mDegree = degree;		
		if(mActiveCling != null){
			rotateControl();
		}
	}
	
	/**
	 * Hides the current page without onCloseCling, and keeps mCurrentClingPage.
	 */
	public void onDismissClingPage() {
        dismissCling(mCurrentClingPage);
	}

	public boolean isClingAboutPage() {
		return (mCurrentClingPage == Page._cling_about_page);
	}
	
}
