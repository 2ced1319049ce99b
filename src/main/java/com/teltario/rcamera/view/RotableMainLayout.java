/*
 * Turns its first child against the device rotation. onOrientation normalises the degree and
 * requests a new layout. For 90 and 270, onMeasure swaps the width and height specs. onLayout lays
 * the child out in the swapped size at the origin, rotates it about its top-left corner and shifts
 * it back inside this layout. Children after the first are neither measured nor laid out.
 */
package com.teltario.rcamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its one child out turned by the last orientation given: at 90 and 270 degrees the child
 * gets this layout's height as its width and the other way round, and is rotated into place.
 */
public class RotableMainLayout extends ViewGroup implements Rotatable {
    private int mOrientation = 0;

    public RotableMainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onOrientation(int degree) {
        // Maps any value into 0..359; for example, -90 becomes 270 and 450 becomes 90.
        degree = (degree % 360 + 360) % 360;
        if (degree != mOrientation) {
            mOrientation = degree;
            requestLayout();
        }
    }

    private boolean isTurned() {
        return mOrientation == 90 || mOrientation == 270;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        View child = getChildAt(0);
        if (child == null) {
            super.onMeasure(widthSpec, heightSpec);
            return;
        }
        if (isTurned()) {
            // The specs are swapped for the child, and its measured size is swapped back, so this
            // layout reports its size as the screen sees it.
            measureChild(child, heightSpec, widthSpec);
            setMeasuredDimension(child.getMeasuredHeight(), child.getMeasuredWidth());
        } else {
            measureChild(child, widthSpec, heightSpec);
            setMeasuredDimension(child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildAt(0);
        if (child == null) {
            return;
        }
        int width = r - l;
        int height = b - t;
        if (isTurned()) {
            child.layout(0, 0, height, width);
        } else {
            child.layout(0, 0, width, height);
        }
        // Rotating about the top-left corner makes a translation alone enough to bring the child
        // back. For example, at width 1080, height 1920 and orientation 90, the child is laid out
        // 1920 by 1080; rotated by -90 it covers y from -1920 to 0, and translationY 1920 moves it
        // to 0..1920.
        child.setPivotX(0);
        child.setPivotY(0);
        child.setRotation(-mOrientation);
        child.setTranslationX(mOrientation == 180 || mOrientation == 270 ? width : 0);
        child.setTranslationY(mOrientation == 90 || mOrientation == 180 ? height : 0);
    }
}
