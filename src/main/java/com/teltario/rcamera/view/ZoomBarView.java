/*
 * Vertical zoom slider: a touch or drag on the bar image is mapped from its y position to a zoom
 * index, the handle image is moved to match, and the index is passed to the listener. onMeasure
 * derives the handle length, the usable bar length and the pixels per zoom step, then places the
 * handle again for the current zoom; setMaxZoom recomputes the step. Visibility follows the
 * maximum zoom, the support flag and the countdown state, and the zoom-in and zoom-out icons only
 * receive orientation changes.
 */
package com.teltario.rcamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltario.rcamera2.R;

public class ZoomBarView extends LinearLayout implements View.OnTouchListener, Rotatable {
    private static final String TAG = "RCamera-ZoomBarView";

    private RotatableImageView mZoomIn;
    private RotatableImageView mZoomOut;
    private ImageView mBar;
    private ImageView mHandle;

    private int mHandleLength;
    private int mBarLength;
    private float mOffset;
    private float mStep;
    private int mMaxZoom;
    private int mCurrentZoom = 0;


    private ZoomBarViewListener mZoomBarViewListener;
    private boolean mIsCaptureing = false;
    private boolean mIsCountDowning = false;
    private boolean mIsSupport = true;

    public ZoomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mZoomIn = (RotatableImageView) findViewById(R.id.indicator_zoom_in);
        mZoomOut = (RotatableImageView) findViewById(R.id.indicator_zoom_out);
        mBar = (ImageView) findViewById(R.id.indicator_zoom_bar);
        mHandle = (ImageView) findViewById(R.id.indicator_zoom_bar_handle);
        // Only the bar listens for touches; the handle image is moved by code.
        mBar.setOnTouchListener(this);
    }

    protected void setZoomBarViewListener(ZoomBarViewListener zoomBarViewListener) {
        mZoomBarViewListener = zoomBarViewListener;
    }

    private void notifyZoomChanged(int zoom) {
        if (mZoomBarViewListener != null) {
            mZoomBarViewListener.onZoomChanged(this, zoom);
        }
    }

    protected void setIsSupport(boolean isSupport) {
        mIsSupport = isSupport;
        // Passing true does not show the bar again; only updateView can do that.
        if (mIsSupport == false) {
            setVisibility(INVISIBLE);
        }
    }

    protected void setCaptureing(boolean captureing) {
        mIsCaptureing = captureing;
        updateView();
    }

    protected void setCountDowning(boolean countDowning) {
        mIsCountDowning = countDowning;
        updateView();
    }

    private void updateView() {

        if (mMaxZoom > 0 && !mIsCountDowning && mIsSupport) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mHandleLength = mHandle.getMeasuredHeight();
        // Subtracting the handle length keeps the handle inside the bar. Example: a 400 px bar
        // with a 40 px handle gives an offset of 20 and a usable length of 360, which is 36 px per
        // step for a maximum zoom of 10.
        mOffset = mHandleLength / 2f;
        mBarLength = mBar.getMeasuredHeight() - mHandleLength;

        updateStep();

        updateZoom(mCurrentZoom);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                || event.getActionMasked() == MotionEvent.ACTION_MOVE) {

            int zoomIndex = calculateZoomIndex((int) event.getY());
            setZoom(zoomIndex);
        }
        // Returning true consumes the down event, so later move events keep arriving at this
        // listener.
        return true;
    }

    // The top of the bar is the maximum zoom, the bottom is zero.
    private int calculateZoomIndex(int position) {
        int index;

        // With the numbers above, a touch at y 200 gives 180 / 36 = index 5 and so zoom 5; y 10
        // gives zoom 10 and y 395 gives zoom 0.
        float position_offset = position - mOffset;

        if (position_offset < 0) {
            index = 0;
        } else if (position_offset > mBarLength) {
            index = mMaxZoom;
        } else {
            index = (int) (position_offset / mStep);
        }

        return mMaxZoom - index;

    }

    protected void setMaxZoom(int maxZoom) {
        mMaxZoom = maxZoom;
        updateStep();
    }

    public int getMaxZoom() {
        return mMaxZoom;
    }

    private void updateStep() {
        // With a maximum of zero the float division gives Infinity, or NaN if the bar length is
        // also zero; updateView hides the bar whenever the maximum is not positive.
        mStep = (float) mBarLength / (float) mMaxZoom;
    }


    /**
     * Unlike updateZoom, this also notifies the listener, so code that only syncs the handle to an
     * outside change should call updateZoom.
     */
    public void setZoom(int zoom) {
        updateZoom(zoom);
        notifyZoomChanged(zoom);
    }

    protected void updateZoom(int zoom) {
        mCurrentZoom = zoom;
        updateHandlePosition();
    }


    private void updateHandlePosition() {
        // The posted runnable reads mCurrentZoom when it runs, so several quick updates all place
        // the handle at the latest value.
        mHandle.post(new Runnable() {
            @Override
            public void run() {
                mHandle.setY(calculateHandlePostion(mCurrentZoom));
            }
        });

    }

    protected int getZoom() {
        return mCurrentZoom;
    }

    private int calculateHandlePostion(int zoom) {
        // Zoom 5 of 10 at 36 px per step puts the handle top at 180 px, so its centre lands at the
        // 200 px touch point from the example.
        return (int) ((mMaxZoom - zoom) * mStep);
    }

    @Override
    public void onOrientation(int degree) {
        mZoomIn.onOrientation(degree);
        mZoomOut.onOrientation(degree);
    }


    protected interface ZoomBarViewListener {
        public void onZoomChanged(View v, int zoom);
    }
}
