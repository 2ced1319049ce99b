package com.teltario.rcamera;

import android.content.Context;
import android.view.OrientationEventListener;

import com.teltario.rcamera.view.Rotatable;

import java.util.List;

/**
 * Follows the device orientation, rounded to 0, 90, 180 or 270 degrees clockwise from its
 * natural position. Each change is handed to the Rotatables with the offset of the screen's
 * layout: in a portrait activity the main layout is turned by 270, so the views get 90 more.
 */
public class CameraOrientationEventListener extends OrientationEventListener {
    private static int sLastOrientation = 0;
    private static int sOffset = 0;

    private final List<Rotatable> mRotatableList;

    public CameraOrientationEventListener(Context context, int rate, List<Rotatable> rotatableList) {
        super(context, rate);
        mRotatableList = rotatableList;
        sOffset = Utility.isActivityLandscape(context) ? 0 : 90;
    }

    public static int getLastCameraOrientation() {
        return sLastOrientation;
    }

    public static int getLastCameraOrientationWithOffset() {
        return (sLastOrientation + sOffset) % 360;
    }

    public void addRotatableToList(Rotatable rotatable) {
        mRotatableList.add(rotatable);
    }

    public void removeRotatableFromList(Rotatable rotatable) {
        mRotatableList.remove(rotatable);
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        int rounded = ((orientation + 45) / 90 * 90) % 360;
        if (rounded != sLastOrientation) {
            sLastOrientation = rounded;
            for (Rotatable rotatable : mRotatableList) {
                rotatable.onOrientation(getLastCameraOrientationWithOffset());
            }
        }
    }
}
