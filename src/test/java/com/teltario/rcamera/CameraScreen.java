package com.teltario.rcamera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.gms.wearable.WatchPeer;
import com.teltario.rcamera.device.MediaStoreDevice;
import com.teltario.rcamera.wear.RemoteManager;
import com.teltario.rcamera2.R;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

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

    /** The preview's surface appears: the host tells the surface's callbacks, as a device does. */
    static void showSurface(Activity camera) {
        SurfaceView preview = (SurfaceView) camera.findViewById(R.id.camera_preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, preview.getWidth(), preview.getHeight());
        idle();
    }

    /** Closes the screen if the test has not, and forgets the watch. */
    static void close(ActivityController<RCameraActivity> controller) {
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        idle();
        reset();
    }

    /** How many messages and data items the app has sent the watch under a path. */
    static int sent(String path) {
        int count = 0;
        for (WatchPeer.Sent sent : WatchPeer.sent()) {
            count += sent.path.equals(path) ? 1 : 0;
        }
        return count;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
