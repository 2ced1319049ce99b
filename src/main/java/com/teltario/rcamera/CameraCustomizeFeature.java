/*
 * Gathers device capabilities once. The private constructor runs only through the synchronized
 * getInstance; it opens and releases each camera to record zoom support by id, and reads the
 * low-RAM flag into static fields. The static getters then answer from those fields, from Build or
 * from system properties. Until getInstance has run, the zoom and thumbnail answers keep their
 * defaults.
 */
package com.teltario.rcamera;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.teltario.rcamera.util.SystemProperties;

/**
 * What this device can do, read once by getInstance: the maker and model from Build, zoom from
 * each camera's parameters, a forced shutter sound from the system properties and the memory
 * class for thumbnails.
 */
public class CameraCustomizeFeature {
    private static final String TAG = "RCamera-CameraCustomizeFeature";

    private static CameraCustomizeFeature sInstance;
    /**
     * Two false entries let ids 0 and 1 be read before getInstance has run.
     */
    private static boolean[] sSupportZoom = new boolean[] {false, false};
    private static boolean sLowRam = false;

    private CameraCustomizeFeature(Context context) {
        int count = Camera.getNumberOfCameras();
        // Keeps at least two slots, so ids 0 and 1 can be indexed on a device with one camera or
        // none; for example, a count of 1 gives [zoom of camera 0, false].
        sSupportZoom = new boolean[Math.max(2, count)];
        for (int id = 0; id < count; id++) {
            Camera camera = null;
            try {
                // Opening fails with a RuntimeException, for example when the camera is in use;
                // the catch logs it and leaves that id false, and finally releases any camera that
                // did open so it is not held.
                camera = Camera.open(id);
                sSupportZoom[id] = camera.getParameters().isZoomSupported();
            } catch (RuntimeException e) {
                Log.e(TAG, "cannot read camera " + id, e);
            } finally {
                if (camera != null) {
                    camera.release();
                }
            }
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager is treated as a device that is not low-RAM.
        sLowRam = am != null && am.isLowRamDevice();
    }

    /**
     * Only the first caller's context is read; later calls return the same object and ignore their
     * argument.
     */
    public static synchronized CameraCustomizeFeature getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CameraCustomizeFeature(context);
        }
        return sInstance;
    }

    public static boolean isGATrackerEnabled() {
        return true;
    }

    /** False where the law makes the shutter sound compulsory. */
    public static boolean isSupportSupportShutterSound() {
        // Read on every call; an unset property counts as false, so the result is true.
        return !SystemProperties.getBoolean("ro.camera.sound.forced", false);
    }

    public static boolean isM8() {
        return Build.MODEL != null && Build.MODEL.contains("M8");
    }

    public static boolean isAsusdivices() {
        return "asus".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Indexed by camera id. */
    public static boolean[] isSupportZoom() {
        return sSupportZoom;
    }

    public static int getRingTypeforVideoCaptureSound() {
        return AudioManager.STREAM_MUSIC;
    }

    public static boolean isSupportCAF() {
        return !isM8();
    }

    public static int getThumbnailInSampleSize() {
        // Before getInstance has run, sLowRam is false, so the result is 1; on a low-RAM device it
        // is 2.
        return sLowRam ? 2 : 1;
    }

    public static boolean isSupportUserFeedback() {
        return true;
    }
}
