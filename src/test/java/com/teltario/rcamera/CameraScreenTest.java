/*
 * Drives the camera activity under Robolectric through the CameraScreen helpers: opening with a
 * connected watch, starting the preview, showing the tutorial on the first launch only, sending
 * the user to the permission gate when RECORD_AUDIO is missing or a capture intent arrives, and
 * taking a photo that lands on disk and is reported to the watch. setUp and tearDown both call
 * CameraScreen.reset, because the watch and connection state live in static fields and would carry
 * over into the next test. A test that stores its activity in controller relies on tearDown to
 * destroy it; tests that build activities locally leave the field null.
 */
package com.teltario.rcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.view.View;

import com.google.android.gms.wearable.WatchPeer;
import com.teltario.rcamera.device.CameraDevice;
import com.teltario.rcamera.thumb.ImageStorage;
import com.teltario.rcamera2.R;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 3 and 4: the camera screen, its permission gate, and a photo. */
@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
    /**
     * Permissions granted through this application's shadow stay in force for the rest of the
     * test, across every activity built in it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by tests that want tearDown to destroy the activity; tearDown skips the destroy
     * when it is null.
     */
    private ActivityController<RCameraActivity> controller;

    @Before
    public void setUp() {
        CameraScreen.reset();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Destroying and then idling lets callbacks posted during teardown run before reset
            // clears the static watch state they may read.
            controller.pause().stop().destroy();
            CameraScreen.idle();
        }
        CameraScreen.reset();
    }

    @Test
    public void cameraScreenRunsThePreviewAndShowsTheTutorialOnce() {
        // open installs the media store device, grants all four permissions, connects the watch
        // and launches with the start-app action, so the camera passes its permission check.
        controller = CameraScreen.open();
        // The preview only starts after the surface callbacks fire, and showSurface has to call
        // them by hand because the shadow surface does not.
        CameraScreen.showSurface(controller.get());
        assertTrue(shadowOf(CameraDevice.opened()).isPreviewing());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.view_capture_bar).getVisibility());
        assertTrue("first launch", tutorialShown());

        // The second open runs in the same test with no reset in between, so whatever the first
        // launch recorded is still there when the second launch decides whether to show the
        // tutorial.
        controller.pause().stop().destroy();
        controller = CameraScreen.open();
        CameraScreen.showSurface(controller.get());
        assertFalse("later launches", tutorialShown());
    }

    private boolean tutorialShown() {
        // Either the landscape or the portrait first-run page may be in use, so both are checked;
        // isShown is true only when the view and all its ancestors are visible.
        RCameraActivity camera = controller.get();
        return camera.findViewById(R.id.cling_first_run).isShown() || camera.findViewById(R.id.cling_port_first_run).isShown();
    }

    @Test
    public void missingPermissionGoesThroughTheGateAndBack() {
        // Every permission in CameraScreen.PERMISSIONS except RECORD_AUDIO is granted, so the gate
        // is expected to ask for exactly that one as its first request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraScreen.connectWatch();
        // Only create() runs, because the camera starts the gate and finishes itself inside
        // onCreate.
        RCameraActivity camera = Robolectric.buildActivity(RCameraActivity.class).create().get();
        Intent gateIntent = shadowOf(camera).getNextStartedActivity();
        assertEquals(PeremissionCheckActivity.class.getName(), gateIntent.getComponent().getClassName());
        assertTrue(camera.isFinishing());

        Activity gate = Robolectric.buildActivity(PeremissionCheckActivity.class, gateIntent).setup().get();
        gate.findViewById(R.id.grantPermissionButton).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(gate).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        // The grant goes onto the shadow before the result is delivered, so any check the gate
        // repeats on the result sees it.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        gate.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        // Once granted, the gate returns to the launch gate rather than straight to the camera
        // screen.
        assertEquals(RCameraApp.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void anInstantDenialWithoutTheSettingsScreenKeepsTheGateOpen() {
        Activity gate = Robolectric.buildActivity(PeremissionCheckActivity.class).setup().get();
        gate.findViewById(R.id.grantPermissionButton).performClick();
        // With checkActivities on, starting an intent that nothing resolves throws, so a denial
        // path that tried to open a screen absent from the test environment would fail the test.
        shadowOf(app).checkActivities(true);
        ShadowActivity.PermissionsRequest request = shadowOf(gate).getLastRequestedPermission();
        // Every requested permission is marked denied, however many the gate asked for.
        int[] denied = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        gate.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertFalse(gate.isFinishing());
        assertTrue(gate.findViewById(R.id.grantPermissionButton).isEnabled());
    }

    @Test
    public void aCaptureRequestWaitsForThePermissionGateThroughItsWholeLife() {
        CameraScreen.connectWatch();
        // For a capture request the camera starts the gate for a result and stays alive, instead
        // of finishing as it does on a normal launch.
        controller = Robolectric.buildActivity(RCameraActivity.class, new Intent(MediaStore.ACTION_IMAGE_CAPTURE))
                .setup().windowFocusChanged(true);
        RCameraActivity camera = controller.get();
        assertEquals(PeremissionCheckActivity.class.getName(),
                shadowOf(camera).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertFalse(camera.isFinishing());
        // Advances the main looper 4000 ms so delayed work scheduled at startup runs while the
        // gate's result is still outstanding.
        CameraScreen.idleFor(4000);
        // Nothing is asserted after this; the test passes as long as the watch's acknowledgement,
        // the delayed work and the destroy all run without throwing while the gate never answers.
        WatchPeer.sendMessage(com.teltario.rcamera.wear.RemoteCommands.ACTION_ACK_START_APP,
                "Device=anthias,Model=ASUS ZenWatch 2".getBytes());
        CameraScreen.idle();
        controller.pause().stop().destroy();
        // Cleared so tearDown does not destroy the activity a second time.
        controller = null;
    }

    @Test
    public void captureButtonTakesAPhoto() throws Exception {
        controller = CameraScreen.open();
        RCameraActivity camera = controller.get();
        File folder = new File(ImageStorage.sDCIMCamera);
        // null when the folder does not exist yet, which the loop below counts as zero files.
        File[] before = folder.listFiles();

        camera.findViewById(R.id.button_capture).performClick();
        // The poll sleeps the real thread, up to 50 times 100 ms, because idling the main looper
        // alone does not wait for the file to be written.
        CameraScreen.idleFor(1000);
        File photo = null;
        for (int i = 0; i < 50 && photo == null; i++) {
            File[] files = folder.listFiles();
            if (files != null && files.length > (before == null ? 0 : before.length)) {
                photo = files[files.length - 1];
            } else {
                Thread.sleep(100);
            }
        }
        assertTrue(photo != null && photo.getName().endsWith(".jpg") && photo.length() > 0);
        assertTrue(folder.getPath().endsWith("DCIM/RemoteCamera"));
        assertEquals(View.VISIBLE, camera.findViewById(R.id.view_photo_review).getVisibility());

        boolean sent = false;
        for (WatchPeer.Sent s : WatchPeer.sent()) {
            // Only messages count, not data items, and only with a non-empty payload.
            sent |= s.isMessage && s.path.equals("action_device_capture_finished") && s.data.length > 0;
        }
        assertTrue(sent);
    }
}
