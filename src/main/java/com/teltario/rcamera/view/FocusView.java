package com.teltario.rcamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the detected faces over the preview. Face rectangles come in the camera's driver space,
 * -1000..1000 on both axes, and are mapped to this view by the mirror and display orientation of
 * setScale. The focused face is drawn in another colour.
 */
public class FocusView extends View {
    private final Matrix mMatrix = new Matrix();
    private final Paint mPaint = new Paint();
    private final RectF mRect = new RectF();
    private boolean mMirror;
    private int mDisplayOrientation;
    private Camera.Face[] mFaces;
    private int mFocusedIndex = -1;

    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4f);
    }

    /**
     * The preview size is not needed for the mapping: the driver space covers the whole preview,
     * and so does this view.
     */
    public void setScale(int previewWidth, int previewHeight, boolean mirror, int displayOrientation) {
        mMirror = mirror;
        mDisplayOrientation = displayOrientation;
        invalidate();
    }

    public void setFaceList(Camera.Face[] faces, int focusedIndex) {
        mFaces = faces;
        mFocusedIndex = focusedIndex;
        invalidate();
    }

    public void onDispatch() {
        mFaces = null;
        mFocusedIndex = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mFaces == null) {
            return;
        }
        mMatrix.setScale(mMirror ? -1 : 1, 1);
        mMatrix.postRotate(mDisplayOrientation);
        mMatrix.postScale(getWidth() / 2000f, getHeight() / 2000f);
        mMatrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        for (int i = 0; i < mFaces.length; i++) {
            mRect.set(mFaces[i].rect);
            mMatrix.mapRect(mRect);
            mPaint.setColor(i == mFocusedIndex ? Color.GREEN : Color.WHITE);
            canvas.drawRect(mRect, mPaint);
        }
    }
}
