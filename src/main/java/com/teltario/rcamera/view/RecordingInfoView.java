/*
 * Shows the elapsed recording time beside a blinking icon, and is visible only while video is
 * being captured. It pins itself to the lower-left corner for each orientation. The owner drives
 * it through setMode, setCaptureing and setRecordingTime, and each of these reruns updateView.
 * Whenever the view becomes visible, it rereads its size and layout margins via init and then
 * repositions itself in onOrientation. The cached display height, size and margins are shared by
 * these steps, so placement is only as current as the last init and display-height read.
 */
package com.teltario.rcamera.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.rcamera.Utility;
import com.teltario.rcamera2.R;

public class RecordingInfoView extends LinearLayout implements Rotatable{
    private static final String TAG = "RCamera-" + RecordingInfoView.class.getSimpleName();
    
    private ViewMode mCurrentMode;
    private ImageView mRecordingIcon;
    private TextView mRecordingText;
    private long mRecordingTime = 0;
    private boolean mIsCaptureing;
    private int mCurrentDegree = 0;
    /**
     * Taken from the display's x size when the activity is not landscape and from its y size
     * otherwise; onOrientation measures vertical placement from it.
     */
    private int mDisplayHeight;
    private int mWidth;
    private int mHeight;
    private int mLeftMargin;
    private int mBottomMargin;
    
    public RecordingInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WindowManager wm =(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        if(!Utility.isActivityLandscape(context)){
            mDisplayHeight = size.x;
        }else{
            mDisplayHeight = size.y;
        }
    }
    
    /**
     * Recomputes the display height the same way the constructor does, for callers whose display
     * size has changed after construction.
     */
    public void resetDisplayHeight(Context context){
        WindowManager wm =(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        if(!Utility.isActivityLandscape(context)){
            mDisplayHeight = size.x;
        }else{
            mDisplayHeight = size.y;
        }
    }
    
    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        mRecordingIcon = (ImageView) findViewById(R.id.info_recording_icon);
        mRecordingText = (TextView) findViewById(R.id.info_recording_text);
    }
    
    @Override   
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Refreshes the cached size and margins on focus changes so they reflect the current
        // layout.
        init();
    }
    
  //Set Info Type and Initial View
    protected void setMode(ViewMode mode) {
        mCurrentMode = mode;
        updateView();
        onOrientation(mCurrentDegree);
    }
    
    /*Capture Action Handle*/
    protected void setCaptureing(boolean captureing) {
        mIsCaptureing = captureing;
        updateView();
    }

    /*For Recording Info*/
    protected void setRecordingTime(long time) {
        mRecordingTime = time;
        updateView();
    }
  //Update Info View Control
    private void updateView() {
        try {
            int iconVisibility = View.INVISIBLE;
            mRecordingText.setText(parseTime());
            // Blink the recording icon on each update
            if (mRecordingIcon.getVisibility() != View.VISIBLE) {
                iconVisibility = View.VISIBLE;
            }
            mRecordingIcon.setVisibility(iconVisibility);
            // The whole view is shown only in video mode while capturing; any other combination
            // hides it, whatever the time.
            if (mCurrentMode == ViewMode.VIDEO && mIsCaptureing == true) {
                this.setVisibility(View.VISIBLE);
            } else {
                this.setVisibility(View.INVISIBLE);
            }
            this.invalidate();
        } catch(Exception e) {
            // Any failure is logged and swallowed, leaving the view partly updated; one example is
            // a call before inflation has found the children.
            Log.e(TAG, "updateView() Fail : " + e.getMessage());
        }
    }
    
    @Override
    public void setVisibility(int visibility){
        super.setVisibility(visibility);
        // Becoming visible rereads size and margins and reapplies placement, so the view is
        // positioned from current layout values rather than stale ones.
        if(visibility == View.VISIBLE) {
            init();
            onOrientation(mCurrentDegree);
        }
    }
    
    private void init(){
        // The cast requires the parent to be a RelativeLayout; any other parent makes this throw
        // ClassCastException.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.getLayoutParams();
        mWidth = this.getWidth();
        mHeight = this.getHeight();
        mLeftMargin = lp.leftMargin;
        mBottomMargin = lp.bottomMargin;
    }
    
    private String parseTime(){
        return Utility.formatRecordingTimeString(mRecordingTime);
    }

    @Override
    public void onOrientation(int degree) {
        mCurrentDegree = degree;
        this.setRotation(-degree);
        switch(degree)
        {
            // At these angles the view is upright or upside down, so its left edge sits at the
            // left margin and its bottom sits mBottomMargin above the display height. For example,
            // display height 1080, bottom margin 20 and view height 60 give y = 1000. Angles not
            // listed here change only the rotation.
            case 0:
            case 180:
            case 360:
                this.setX(mLeftMargin);
                this.setY(mDisplayHeight - mBottomMargin - mHeight);
                break;
            case 90:
            case 270:
                // A 90-degree turn swaps the visual width and height about the center, and these
                // offsets move the rotated box back into the corner. With width 200, height 60 and
                // left margin 20, x = 20 + 30 - 100 = -50, the center lands at 50, and the rotated
                // left edge lands at 50 - 30 = 20.
                this.setX(mLeftMargin + mHeight/2 - mWidth/2);
                this.setY(mDisplayHeight - mBottomMargin - mWidth/2 - mHeight/2);                
                break;
        }
    }
}
