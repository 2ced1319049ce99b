/*
 * Keeps the device awake through one static wake lock shared by all callers, which start creates
 * lazily and stop drops. mLock serialises both methods, so a start and a stop from different
 * threads cannot interleave.
 */
package com.teltario.rcamera;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

public class PowerControl {
    private final static String TAG = "RCamera-PowerControl";
    private static PowerManager.WakeLock mWakeLock = null;
    private static Object mLock = new Object();

    /** Make the system enter active mode, and keep working */
    public static void start(Context context) {
        Log.d(TAG, "PowerControl start active mode");
        synchronized (mLock) {
            if (mWakeLock == null) {
                PowerManager powerManager = (PowerManager) context.getApplicationContext()
                        .getSystemService(Context.POWER_SERVICE);
                // SCREEN_DIM with ACQUIRE_CAUSES_WAKEUP turns the screen on dimly when acquired;
                // acquire has no timeout, so the lock is held until stop.
                mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
            }
            // Repeated start calls acquire only once while the lock is held.
            if (!mWakeLock.isHeld()) {
                mWakeLock.acquire();
                try {
                    Log.d(TAG, "wait about 100ms to ensure the system enter active mode");
                    // The sleep runs while mLock is held, so a concurrent stop waits until it
                    // ends.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Let the system goes to sleep */
    public static void stop() {
        Log.d(TAG, "PowerControl exit active mode");
        synchronized (mLock) {
            if (mWakeLock != null) {
                if (mWakeLock.isHeld()) {
                    mWakeLock.release();
                }
            }
            // Clearing the reference makes the next start build a new lock.
            mWakeLock = null;
        }
    }

}
