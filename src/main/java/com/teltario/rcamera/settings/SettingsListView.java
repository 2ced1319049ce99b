/*
 * A settings ListView that counter-rotates with the device while staying anchored by its margins
 * near the bottom-left, and clips its children to a rounded rectangle. mDisplayHeight comes from
 * the display in the constructor and resetDisplayHeight; init caches the view's size and
 * RelativeLayout margins on focus change and when made visible. onOrientation rotates by the
 * negated degree and places the view from those cached values, so init must have run on a laid-out
 * view first.
 */
package com.teltario.rcamera.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.teltario.rcamera.Utility;
import com.teltario.rcamera.view.Rotatable;
import com.teltario.rcamera2.R;

public class SettingsListView extends ListView implements Rotatable {
    private int mCurrentDegree = 0;
    private int mWidth;
    private int mHeight;
    private int mDisplayHeight;     // for screen and view location orientation
    private int mLeftMargin;
    private int mBottomMargin;
    private int mRoundedRadius = 0;   // for rounded corner clipping

    public SettingsListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);

        // detect first screen size
        if (!Utility.isActivityLandscape(context)) {
            // Takes the axis that is the height in landscape: x in portrait, y in landscape, e.g.
            // 1080x1920 portrait gives 1080.
            mDisplayHeight = outSize.x;
        } else {
            mDisplayHeight = outSize.y;
        }
        // Shifted left by one, so a 10px dimension yields a 20px radius for addRoundRect.
        mRoundedRadius = ((int) context.getResources().getDimension(R.dimen.rounded_corner_radius)) << 1;
    }

    public void resetDisplayHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);

        // original screen size
        if (!Utility.isActivityLandscape(context)) {
            mDisplayHeight = outSize.x;
        } else {
            mDisplayHeight = outSize.y;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        init();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            init();
            onOrientation(mCurrentDegree);
        }
    }

    private void init() {
        // Requires the parent to be a RelativeLayout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();

        mWidth = getWidth();
        mHeight = getHeight();

        mLeftMargin = lp.leftMargin;
        mBottomMargin = lp.bottomMargin;
    }

    @Override
    public void onOrientation(int degree) {
        mCurrentDegree = degree;
        setRotation(-degree);

        // Other degree values rotate the view but leave its position unchanged.
        switch (degree) {
            case 0:
            case 180:
            case 360:
                setX(mLeftMargin);
                setY(mDisplayHeight - mBottomMargin - mHeight);
                break;
            case 90:
            case 270:
                // Rotation pivots on the center, so the rotated box's left edge sits at x +
                // width/2 - height/2; this keeps it at the margin and its bottom mBottomMargin
                // above mDisplayHeight. E.g. width 300, height 200: x = margin + 100 - 150.
                setX(mLeftMargin + mHeight / 2 - mWidth / 2);
                setY(mDisplayHeight - mBottomMargin - mWidth / 2 - mHeight / 2);
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Path path = new Path();
        RectF rect = new RectF(0,0,getWidth(),getHeight());
        path.addRoundRect(rect, mRoundedRadius, mRoundedRadius, Path.Direction.CW);
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
    }
}
