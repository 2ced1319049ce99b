/*
 * Builds a rotatable dialog inside the activity only when it is needed. The layout is inflated
 * into the activity's UI root the first time a show, reset or orientation call needs it, and is
 * then reused by showAlertDialog and showWaitingDialog. Each show call clears every optional part,
 * fills in its own text and buttons, and fades the root in. A button click comes back through
 * onClick, which turns the clicked view and the current style into a DialogButton and passes it,
 * with the caller's id, to the registered DialogCallback. dismissDialog fades the dialog out, and
 * onDispatch removes the inflated views so the next use inflates them again.
 */
package com.teltario.rcamera.control;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltario.rcamera.CameraOrientationEventListener;
import com.teltario.rcamera.Utility;
import com.teltario.rcamera.view.RotableMainLayout;
import com.teltario.rcamera.view.Rotatable;
import com.teltario.rcamera2.R;

public class DialogControl implements Rotatable, View.OnClickListener {
	/**
	 * Length in milliseconds given to both the fade-in and the fade-out animation.
	 */
	private static final long ANIM_DURATION = 150;
	private RotableMainLayout mRotateDialog;
	private View mRotateDialogTitleLayout;
	private View mRotateDialogButtonLayout;
	private TextView mRotateDialogTitle;
	private ProgressBar mRotateDialogSpinner;
	private TextView mRotateDialogText;
	private TextView mRotateDialogButton1;
	private TextView mRotateDialogButton2;
	private View mDialogRootLayout;
	private DialogStyle mDialogStyle;
	private DialogCallback mListener;
	private Animation mFadeInAnim;
	private Animation mFadeOutAnim;
	
	/**
	 * The id given to showAlertDialog and reported to the callback; dismissDialog sets it back to
	 * 0, and showWaitingDialog leaves it unchanged.
	 */
	private int mId = 0;

	private int mLayoutResourceID;
	private Activity mActivity;

	public static interface DialogCallback {
		public void onClick(DialogControl dialog, int id, DialogButton button);
	}
	
	public enum DialogButton {
		BTN_OK, BTN_YES, BTN_CANCEL, BTN_NO, BTN_NOTHANKYOU
	}
	
	public enum DialogStyle{
		ID_OK, ID_OKCANCEL, ID_YESNO, ID_YESNOTHANKYOU
	}
	
	public DialogControl(Activity activity, int layoutResourceID) {
		mActivity = activity;
		mLayoutResourceID = layoutResourceID;
	}
	
	/**
	 * Inflates only once, because mDialogRootLayout serves as the guard until onDispatch sets it
	 * back to null. Passing layoutRoot as the parent attaches the inflated views to it and returns
	 * that root, which is why each lookup searches inside layout.
	 */
	private void inflateDialogLayout() {
		if (mDialogRootLayout == null) {
			ViewGroup layoutRoot = Utility.getUIRootLayout(mActivity);
			LayoutInflater inflater = mActivity.getLayoutInflater();
			View layout = inflater.inflate(mLayoutResourceID, layoutRoot);
			mDialogRootLayout = (View) layout.findViewById(R.id.rotate_dialog_root_layout);
			// Hidden until a show call fades it in.
			mDialogRootLayout.setVisibility(View.GONE);
			mRotateDialog = (RotableMainLayout) layout.findViewById(R.id.rotate_dialog_layout);
			mRotateDialogTitleLayout = (View) layout.findViewById(R.id.rotate_dialog_title_layout);
			mRotateDialogButtonLayout = (View) layout.findViewById(R.id.rotate_dialog_button_layout);
			mRotateDialogTitle = (TextView) layout.findViewById(R.id.rotate_dialog_title);
			mRotateDialogSpinner = (ProgressBar) layout.findViewById(R.id.rotate_dialog_spinner);
			mRotateDialogText = (TextView) layout.findViewById(R.id.rotate_dialog_text);
			mRotateDialogButton1 = (Button) layout.findViewById(R.id.rotate_dialog_button1);
			mRotateDialogButton2 = (Button) layout.findViewById(R.id.rotate_dialog_button2);
			mFadeInAnim = AnimationUtils.loadAnimation(mActivity, android.R.anim.fade_in);
			mFadeOutAnim = AnimationUtils.loadAnimation(mActivity, android.R.anim.fade_out);
			mFadeInAnim.setDuration(ANIM_DURATION);
			mFadeOutAnim.setDuration(ANIM_DURATION);
		}
	}

	/**
	 * Hides the title, the spinner, both buttons and the button row, so each show call starts
	 * blank and turns on only what it needs; the message text is not hidden, and the callers
	 * overwrite it.
	 */
	public void resetRotateDialog() {
		inflateDialogLayout();
		mRotateDialogTitleLayout.setVisibility(View.GONE);
		mRotateDialogSpinner.setVisibility(View.GONE);
		mRotateDialogButton1.setVisibility(View.GONE);
		mRotateDialogButton2.setVisibility(View.GONE);
		mRotateDialogButtonLayout.setVisibility(View.GONE);
	}

	private void fadeOutDialog() {
		mDialogRootLayout.startAnimation(mFadeOutAnim);
		mDialogRootLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Turns the dialog to the last known camera orientation before fading it in, so it first
	 * appears matching the current orientation.
	 */
	private void fadeInDialog() {
		mRotateDialog.onOrientation(CameraOrientationEventListener.getLastCameraOrientationWithOffset());
		mDialogRootLayout.startAnimation(mFadeInAnim);
		mDialogRootLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Does nothing if the layout was never inflated or the dialog is already gone; otherwise it
	 * clears the id so getDialogId no longer reports the dismissed alert.
	 */
	public void dismissDialog() {
		if (mDialogRootLayout != null 
		&& mDialogRootLayout.getVisibility() != View.GONE) {
			mId = 0;
			fadeOutDialog();
		}
	}
	
	/**
	 * Reports GONE when nothing has been inflated, so callers need no null check.
	 */
	public int getVisibility() {
		return mDialogRootLayout != null ? mDialogRootLayout.getVisibility() : View.GONE;
	}
	
	/**
	 * Example: ID_OKCANCEL puts the cancel string on button2 and the dismiss string on button1, so
	 * both buttons and their row become visible; ID_OK sets only button1, and button2 stays hidden
	 * from the reset.
	 */
	public void showAlertDialog(int Id, String title, String msg, DialogStyle style, 
								DialogCallback listener) {
		resetRotateDialog();
		mListener = listener;
		mDialogStyle = style;
		mId = Id;
		mRotateDialogTitle.setText(title);
		mRotateDialogTitleLayout.setVisibility(View.VISIBLE);
		mRotateDialogText.setText(msg);

		String button1Msg = null;
		String button2Msg = null;
		
		switch(style){
            case ID_OK:
            	button1Msg = mActivity.getString(R.string.cling_dismiss);
            	break;
            case ID_OKCANCEL:
				button2Msg = mActivity.getString(R.string.cancel);
				button1Msg = mActivity.getString(R.string.cling_dismiss);
            	break;
            case ID_YESNO:
				button2Msg = mActivity.getString(R.string.uv_no);
				button1Msg = mActivity.getString(R.string.yes);
            	break;
            case ID_YESNOTHANKYOU:
				button2Msg = mActivity.getString(R.string.remember_location_no);
				button1Msg = mActivity.getString(R.string.yes);
            	break;
		}
		
		// This object is registered as each button's click listener, and onClick tells the two
		// buttons apart by identity.
		if (button1Msg != null) {
			mRotateDialogButton1.setText(button1Msg);
			mRotateDialogButton1.setVisibility(View.VISIBLE);
			mRotateDialogButton1.setOnClickListener(this);
			mRotateDialogButtonLayout.setVisibility(View.VISIBLE);
		}
		if (button2Msg != null) {
			mRotateDialogButton2.setText(button2Msg);
			mRotateDialogButton2.setVisibility(View.VISIBLE);
			mRotateDialogButton2.setOnClickListener(this);
			mRotateDialogButtonLayout.setVisibility(View.VISIBLE);
		}
		fadeInDialog();
	}
	
	public int getDialogId() {
		return mId;
	}

	/**
	 * Shows only the message and the spinner; the listener, style and id from an earlier alert are
	 * left as they were.
	 */
	public void showWaitingDialog(String msg) {
		resetRotateDialog();
		mRotateDialogText.setText(msg);
		mRotateDialogSpinner.setVisibility(View.VISIBLE);
		fadeInDialog();
	}

	/**
	 * Detaches the dialog views from the UI root, forgets them and drops the listener, so the next
	 * reset, show or orientation call inflates the layout again.
	 */
	public void onDispatch() {
		mListener = null;
		if (mDialogRootLayout != null) {
			ViewGroup layoutRoot = Utility.getUIRootLayout(mActivity);
			if (layoutRoot != null) {
				layoutRoot.removeView(mDialogRootLayout);
			}
		}
		mDialogRootLayout = null;
	}

	/**
	 * Any click that is not on button2 counts as the positive answer, and under ID_OK both buttons
	 * map to BTN_OK. The dialog is not dismissed here, so the callback decides whether to call
	 * dismissDialog.
	 */
	@Override
	public void onClick(View v) {
		switch(mDialogStyle){
            case ID_OK:
        		if (mListener != null) {
        			mListener.onClick(DialogControl.this, mId, DialogButton.BTN_OK);
        		}
            	break;
            case ID_OKCANCEL:
            	if (mListener != null) {
            		if(v == mRotateDialogButton2) {
            			mListener.onClick(DialogControl.this, mId, DialogButton.BTN_CANCEL);
            		} else {
            			mListener.onClick(DialogControl.this, mId, DialogButton.BTN_OK);
            		}
        		}
            	break;
            case ID_YESNO:
            	if (mListener != null) {
            		if(v == mRotateDialogButton2) {
            			mListener.onClick(DialogControl.this, mId, DialogButton.BTN_NO);
            		} else {
            			mListener.onClick(DialogControl.this, mId, DialogButton.BTN_YES);
            		}
        		}
            	break;
            case ID_YESNOTHANKYOU:
            	if (mListener != null) {
            		if(v == mRotateDialogButton2) {
            			mListener.onClick(DialogControl.this, mId, DialogButton.BTN_NOTHANKYOU);
            		} else {
            			mListener.onClick(DialogControl.this, mId, DialogButton.BTN_YES);
            		}
        		}
            	break;
            default:
            	break;
		}
	}

	@Override
	public void onOrientation(int orientation) {
		// Inflating first lets orientation updates arrive before any dialog has been shown.
		inflateDialogLayout();
		mRotateDialog.onOrientation(orientation);
	}
}
