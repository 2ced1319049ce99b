package com.teltario.rcamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The camera preview surface. It keeps the aspect of the preview size it is given, as large as
 * fits in the space it is offered; the preview size is in the camera's landscape orientation.
 */
public class CameraPreview extends SurfaceView {
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPreviewSize(int width, int height) {
        if (width != mPreviewWidth || height != mPreviewHeight) {
            mPreviewWidth = width;
            mPreviewHeight = height;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (mPreviewWidth > 0 && mPreviewHeight > 0 && width > 0 && height > 0) {
            // The long side of the preview goes along the long side of the view.
            int longSide = Math.max(mPreviewWidth, mPreviewHeight);
            int shortSide = Math.min(mPreviewWidth, mPreviewHeight);
            int aspectW = width >= height ? longSide : shortSide;
            int aspectH = width >= height ? shortSide : longSide;
            if (width * aspectH > height * aspectW) {
                width = height * aspectW / aspectH;
            } else {
                height = width * aspectH / aspectW;
            }
        }
        setMeasuredDimension(width, height);
    }
}
