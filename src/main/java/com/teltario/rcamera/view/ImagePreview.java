/*
 * Image view that turns a single tap anywhere on it into a callback to an optional listener. It
 * does this by passing every touch event to a gesture detector.
 */
package com.teltario.rcamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ImagePreview extends ImageView {
    protected GestureDetector mGestureDetector = null;
    protected OnPreviewClickListener mOnPreviewClickListener = null;

    public ImagePreview(Context context, AttributeSet attrs) {
        super(context, attrs);

        initGestureDetector();
    }

    /**
     * Called from the constructor, so mGestureDetector is set before any touch arrives.
     */
    public void initGestureDetector() {
        mGestureDetector = new GestureDetector(getContext(), new PreviewGestureListener(), null );
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);

        // Returning true claims every event, including the initial down, so the later events of
        // the same gesture keep coming here.
        return true;
    }

    public void setOnPreviewClickListener(OnPreviewClickListener listener) {
        mOnPreviewClickListener = listener;
    }

    public interface OnPreviewClickListener {
        void onPreviewClick();
    }

    protected class PreviewGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // With no listener set, a tap is still consumed but does nothing.
            if (mOnPreviewClickListener != null)
                mOnPreviewClickListener.onPreviewClick();
            return true;
        }
    }
}
