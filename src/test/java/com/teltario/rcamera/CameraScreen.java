package com.teltario.rcamera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.wearable.WatchPeer;
import com.teltario.rcamera.device.MediaStoreDevice;
import com.teltario.rcamera.wear.RemoteManager;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helper: the camera screen as the launcher opens it, with a watch connected. */
final class CameraScreen {
    private CameraScreen() {
    }

    static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Forgets the watch and the connection state that the app keeps in static fields. */
    static void reset() {
        WatchPeer.reset();
        RemoteManager.onConnStateNoConnection();
        RemoteManager.isNeedToLaunchRemoteApp = true;
    }

    static void connectWatch() {
        Application app = RuntimeEnvironment.getApplication();
        WatchPeer.connect(app);
        idle();
    }

    static ActivityController<RCameraActivity> open() {
        MediaStoreDevice.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        connectWatch();
        ActivityController<RCameraActivity> controller = Robolectric.buildActivity(
                RCameraActivity.class, new Intent("action_start_app")).setup().visible();
        idle();
        return controller;
    }

    /** Closes the screen if the test has not, and forgets the watch. */
    static void close(ActivityController<RCameraActivity> controller) {
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        idle();
        reset();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
