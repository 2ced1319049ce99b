/*
 * Draws a tutorial overlay page as a frame layout with a dimmed black backdrop behind its
 * children. The backdrop is painted only between init and cleanup, which also record or clear the
 * page it shows. Rotation is passed on to the first child if that child is a RotableMainLayout.
 * The portrait flag comes from the layout's styled attributes.
 */
package com.teltario.rcamera.view.tutorial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.teltario.rcamera.view.RotableMainLayout;
import com.teltario.rcamera.view.Rotatable;
import com.teltario.rcamera2.R;

public class Cling extends FrameLayout implements Rotatable {
    private boolean mIsInitialized = false;
    
    private boolean mPortrait = false;
    
    private Page mPageType = Page._tutorial_beginning;
    
    private RotableMainLayout mRotateLayout = null;
    
    public Cling(Context context) {
        this(context, null, 0);
    }

    public Cling(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Cling(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        // Retrieve styled attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Cling, defStyle, 0);
        // Index 0 of the Cling styleable is read as the portrait flag, defaulting to false when
        // the attribute is absent.
        mPortrait = a.getBoolean(0, false);
        a.recycle();
    }

    /* Initializes the cling to display the given page */
    public void init(Page type) {
        // Drawing the backdrop depends only on this flag; cleanup clears it, and the next init
        // sets it again.
        if (!mIsInitialized) {
            mIsInitialized = true;
        }
        mPageType = type;
    }

    public boolean isPortrait() {
        return mPortrait;
    }

    /* Cleanup the cling so that a new type can be bound */
    public void cleanup() {
        mIsInitialized = false;
        mPageType = null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mIsInitialized) {
            // Alpha 221 of 255 gives a mostly opaque black fill, painted before the children so
            // they sit on top of it.
            canvas.drawARGB(221, 0, 0, 0);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public void onOrientation(int degree) {
        // The first child is looked up once and cached; if it is not a RotableMainLayout, the
        // lookup repeats on each call and rotation is ignored.
        if (mRotateLayout == null) {
            View v = this.getChildAt(0);
            if (v instanceof RotableMainLayout) {
                mRotateLayout = (RotableMainLayout) v;
            }
        }
        if(mRotateLayout != null){
            mRotateLayout.onOrientation(degree);
        }
    }
    public enum Page{
        _tutorial_beginning,
        _say_to_watch,
        _touch_to_capture,
        _twist_to_shot,
        _cling_about_page,
    }
    
}
