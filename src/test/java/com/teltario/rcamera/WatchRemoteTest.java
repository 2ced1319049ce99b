/*
 * Checks the phone side of the remote-control exchange with the watch. Each test opens the camera
 * screen through CameraScreen and pushes messages in as the watch would send them. It then
 * inspects the camera parameters, the views and the messages WatchPeer recorded as sent. fromWatch
 * pairs every incoming message with an idle so handlers have run before asserting. sentPaths and
 * lastSent read the shared sent log, and zoom reads the opened camera. Checks that depend on work
 * off the main thread poll with short sleeps and bounded retries rather than a single idle.
 */
package com.teltario.rcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.wearable.WatchPeer;
import com.teltario.rcamera.device.CameraDevice;
import com.teltario.rcamera.wear.RemoteCommands;
import com.teltario.rcamera.wear.RemoteManager;
import com.teltario.rcamera2.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 13: the watch drives the camera screen, and what the phone sends back. */
@RunWith(RobolectricTestRunner.class)
public class WatchRemoteTest {
    /**
     * The device text a supported watch answers the launch with. The unsupported-watch test sends
     * a different model and gets the refusal dialog instead.
     */
    private static final byte[] SUPPORTED_WATCH = "Device=anthias,Model=ASUS ZenWatch 2".getBytes();
    private ActivityController<RCameraActivity> controller;
    private RCameraActivity camera;

    @Before
    public void setUp() {
        CameraScreen.reset();
        // open() returns the controller that tearDown later hands to close(); camera is its
        // activity for view lookups.
        controller = CameraScreen.open();
        camera = controller.get();
    }

    @After
    public void tearDown() {
        CameraScreen.close(controller);
    }

    private void fromWatch(String path, byte[] data) {
        WatchPeer.sendMessage(path, data);
        CameraScreen.idle();
    }

    private static List<String> sentPaths() {
        List<String> paths = new ArrayList<String>();
        for (WatchPeer.Sent sent : WatchPeer.sent()) {
            paths.add(sent.path);
        }
        return paths;
    }

    /**
     * Keeps overwriting so the newest message on that path wins. Returns null when none was sent,
     * in which case the caller fails on its first field read.
     */
    private static WatchPeer.Sent lastSent(String path) {
        WatchPeer.Sent last = null;
        for (WatchPeer.Sent sent : WatchPeer.sent()) {
            if (sent.path.equals(path)) {
                last = sent;
            }
        }
        return last;
    }

    private static int zoom() {
        return CameraDevice.opened().getParameters().getZoom();
    }

    /**
     * A held zoom advances over time, so this polls up to 50 times at 20 ms, about one second,
     * then asserts whatever value it reached.
     */
    private static void waitForZoom(int expected) throws InterruptedException {
        for (int i = 0; i < 50 && zoom() != expected; i++) {
            Thread.sleep(20);
        }
        assertEquals(expected, zoom());
    }

    private View dialog() {
        return camera.findViewById(R.id.rotate_dialog_root_layout);
    }

    @Test
    public void startAppIsRepeatedUntilTheWatchAcksThenStateIsSynced() {
        // The launch message goes out as soon as the screen opens, before any idling.
        assertTrue(sentPaths().contains(RemoteCommands.ACTION_START_APP));
        CameraScreen.idleFor(4500);
        assertEquals(View.VISIBLE, dialog().getVisibility());
        assertEquals(camera.getString(R.string.reminid_waiting_for_response_title),
                ((TextView) camera.findViewById(R.id.rotate_dialog_title)).getText().toString());
        // With no ack, at least two launch messages within 4.5 seconds of idling show it is resent
        // while the waiting dialog stays up.
        assertTrue(CameraScreen.sent(RemoteCommands.ACTION_START_APP) >= 2);

        fromWatch(RemoteCommands.ACTION_ACK_START_APP, SUPPORTED_WATCH);
        CameraScreen.idleFor(1000);
        // After the ack the dialog may be either removed or hidden; both pass.
        assertTrue(dialog() == null || !dialog().isShown());
        assertTrue(sentPaths().contains("/customize-feature"));
        WatchPeer.Sent sync = lastSent("/device-sync");
        // The sync that follows the ack reports the initial picture mode and no capture in
        // progress.
        assertEquals("picture", sync.dataMap.get("key_device_sync_mode"));
        assertEquals(false, sync.dataMap.get("key_device_sync_captureing"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void previewFramesGoToTheWatchOnceItHasAcked() throws Exception {
        // A red NV21 frame of the preview's size: Y 81, then V 240 and U 90 for each 2x2 block.
        Camera.Size size = CameraDevice.opened().getParameters().getPreviewSize();
        // For a 640x480 preview this is 307200 luma bytes plus 153600 interleaved chroma bytes,
        // 460800 in all.
        int pixels = size.width * size.height;
        byte[] frame = new byte[pixels * 3 / 2];
        Arrays.fill(frame, 0, pixels, (byte) 81);
        for (int i = pixels; i < frame.length; i += 2) {
            frame[i] = (byte) 240;
            frame[i + 1] = (byte) 90;
        }
        org.robolectric.Shadows.shadowOf(CameraDevice.opened()).invokePreviewCallback(frame);
        // Before the ack no frame may reach the watch. The sleep gives frame handling off the main
        // thread time to send one if it were going to.
        Thread.sleep(300);
        CameraScreen.idle();
        for (String path : sentPaths()) {
            assertFalse(path.startsWith("/data-previewframe"));
        }

        fromWatch(RemoteCommands.ACTION_ACK_START_APP, SUPPORTED_WATCH);
        WatchPeer.Sent sent = null;
        // Frames are fed again and again because sending may start some time after the ack. This
        // allows up to 50 rounds of 100 ms and keeps the last preview-frame message seen.
        for (int i = 0; i < 50 && sent == null; i++) {
            org.robolectric.Shadows.shadowOf(CameraDevice.opened()).invokePreviewCallback(frame);
            Thread.sleep(100);
            CameraScreen.idle();
            for (WatchPeer.Sent each : WatchPeer.sent()) {
                sent = each.path.startsWith("/data-previewframe") ? each : sent;
            }
        }
        Bitmap picture = BitmapFactory.decodeByteArray(sent.data, 0, sent.data.length);
        assertEquals("640x480 halved for the watch", 320 * 240, picture.getWidth() * picture.getHeight());
        int middle = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        // The middle pixel must decode as nearly pure red; reading the chroma bytes as U then V
        // would give a different colour.
        assertTrue(Integer.toHexString(middle), Color.red(middle) > 240 && Color.green(middle) < 16 && Color.blue(middle) < 16);
    }

    @Test
    public void anUnsupportedWatchGetsTheOnlyForDialogAndHint() {
        fromWatch(RemoteCommands.ACTION_ACK_START_APP, "Device=x,Model=Other Watch".getBytes());
        CameraScreen.idleFor(500);
        assertEquals(camera.getString(R.string.alert_nozenwatchpaired_title),
                ((TextView) camera.findViewById(R.id.rotate_dialog_title)).getText().toString());
        assertTrue(sentPaths().contains(RemoteCommands.WATCH_SHOW_ONLY_FOR_ZENWATCH_HINT));
    }

    @Test
    public void zoomCommandsMoveTheCameraZoom() throws Exception {
        fromWatch(RemoteCommands.ACTION_WEAR_COMMAND_ZOOM_IN, null);
        // One zoom-in step from 0 must move the zoom, and one zoom-out step must bring it back to
        // exactly 0.
        int step = zoom();
        assertTrue(step > 0);
        fromWatch(RemoteCommands.ACTION_WEAR_COMMAND_ZOOM_OUT, null);
        assertEquals(0, zoom());
        fromWatch(RemoteCommands.ACTION_WEAR_COMMAND_ZOOM_IN_PRESSED, null);
        // A held zoom-in keeps going until it reaches the camera's maximum.
        waitForZoom(CameraDevice.MAX_ZOOM);
        fromWatch(RemoteCommands.ACTION_WEAR_COMMAND_ZOOM_OUT_PRESSED, null);
        // After the zoom-out press, stop must freeze the zoom: two readings 200 ms apart have to
        // agree.
        fromWatch(RemoteCommands.ACTION_WEAR_COMMAND_ZOOMING_STOP, null);
        Thread.sleep(200);
        int stopped = zoom();
        Thread.sleep(200);
        assertEquals(stopped, zoom());
    }

    @Test
    public void settingsCommandsChangeModeFlashCameraAndTimer() {
        Camera.Parameters before = CameraDevice.opened().getParameters();
        String flash = before.getFlashMode();
        fromWatch(RemoteCommands.ACTION_TOGGLE_FLASH_BUTTON, null);
        // String.valueOf lets a null flash mode compare as "null" instead of throwing.
        assertFalse(String.valueOf(flash).equals(CameraDevice.opened().getParameters().getFlashMode()));

        fromWatch(RemoteCommands.ACTION_SETTINGS_COUNT_DOWN_5_SEC, null);
        assertEquals(camera.getString(R.string.content_description_countdown_status_five),
                camera.findViewById(R.id.button_count_down).getContentDescription());
        fromWatch(RemoteCommands.ACTION_SETTINGS_COUNT_DOWN_OFF, null);
        assertEquals(camera.getString(R.string.content_description_countdown_status_off),
                camera.findViewById(R.id.button_count_down).getContentDescription());

        fromWatch(RemoteCommands.ACTION_SETTINGS_MODE_VIDEO, null);
        assertEquals(camera.getString(R.string.content_description_capture_status_videorecord),
                camera.findViewById(R.id.button_capture).getContentDescription());

        Camera back = CameraDevice.opened();
        fromWatch(RemoteCommands.ACTION_SWITCH_CAMERA_BUTTON, null);
        // Switching cameras must open a different Camera object, compared by identity.
        assertTrue(CameraDevice.opened() != back);
    }

    @Test
    public void syncAndDeviceInfoRequestsAreAnswered() {
        fromWatch(RemoteCommands.ACTION_WEAR_COMMAND_REQUEST_SYNC, null);
        CameraScreen.idleFor(200);
        assertTrue(sentPaths().contains("/device-sync"));

        fromWatch(RemoteCommands.ACTION_GET_DEV_INFO, null);
        WatchPeer.Sent info = lastSent(RemoteCommands.ACK_GET_DEV_INFO);
        // The device-info ack must carry Device= text in the same form as the watch's own ack.
        assertTrue(new String(info.data).startsWith("Device="));
    }

    @Test
    public void reviewDismissesBothWaysAndFinishGoesBothWays() {
        fromWatch(RemoteCommands.ACTION_WEAR_COMMAND_CAPTURE, null);
        CameraScreen.idleFor(1000);
        View review = camera.findViewById(R.id.view_photo_review);
        assertEquals(View.VISIBLE, review.getVisibility());
        fromWatch(RemoteCommands.ACTION_DISMISS_PHOTOREVIEW, null);
        CameraScreen.idleFor(1000);
        // Dismissing from the watch hides the review. The next part checks that a tap on the phone
        // tells the watch to dismiss as well.
        assertFalse(review.getVisibility() == View.VISIBLE);

        fromWatch(RemoteCommands.ACTION_WEAR_COMMAND_CAPTURE, null);
        CameraScreen.idleFor(1000);
        review.performClick();
        CameraScreen.idleFor(1000);
        assertTrue(sentPaths().contains(RemoteCommands.ACTION_DISMISS_PHOTOREVIEW));

        fromWatch(RemoteCommands.ACTION_FINISH_APP, null);
        assertTrue(camera.isFinishing());
    }

    private static boolean previewThreadRuns() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The preview worker is found by its thread name among all live threads.
            if (thread.getName().equals("CameraPreviewHandleThread") && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void stoppingTheAppTellsTheWatchAndEndsThePreviewThread() throws Exception {
        assertTrue(previewThreadRuns());
        controller.pause().stop();
        CameraScreen.idle();
        assertTrue(sentPaths().contains(RemoteCommands.ACTION_FINISH_APP));
        // The thread may end a little after stop, so this waits up to about one second.
        for (int i = 0; i < 50 && previewThreadRuns(); i++) {
            Thread.sleep(20);
        }
        assertFalse(previewThreadRuns());
    }

    @Test
    public void aReconnectStopsTheConnectionChecker() throws Exception {
        RemoteManager manager = RemoteManager.getInstance(camera, null);
        manager.changeAppState(RemoteManager.APPSTATE.State_CheckConnection);
        // A reconnect between two entries into the check state must stop the first checker. After
        // 3.5 s, exactly one probe may be counted as sent.
        RemoteManager.onConnStateConnection();
        manager.changeAppState(RemoteManager.APPSTATE.State_CheckConnection);
        Thread.sleep(3500);
        CameraScreen.idle();
        assertEquals("one checker, one probe", 1, CameraScreen.sent("action_check_connect"));
    }

    @Test
    public void aReplacedOrOrphanedManagerStaysQuiet() {
        RemoteManager old = RemoteManager.getInstance(camera, null);
        // Forcing a new instance and releasing it leaves old as a replaced manager. The sync
        // request and the calls after destroy must then run without throwing.
        RemoteManager.getInstance(camera, true, null).releaseInstance();
        fromWatch(RemoteCommands.ACTION_WEAR_COMMAND_REQUEST_SYNC, null);

        controller.pause().stop().destroy();
        RemoteManager.onConnStateConnection();
        old.changeAppState(RemoteManager.APPSTATE.State_Disconnected);
        // The app state is read through a static call, so it shows the last change whichever
        // instance made it.
        assertEquals(RemoteManager.APPSTATE.State_Disconnected, RemoteManager.getAppState());
    }

    @Test
    public void aLostWatchClosesTheScreenUnlessItComesBackInTime() throws Exception {
        // The first loss is answered by a reconnect after 5 s, and the screen must still be open 6
        // s later. The second loss is left alone and must close the screen within 10.5 s plus up
        // to a second of polling.
        WatchPeer.disconnect();
        CameraScreen.idleFor(5000);
        WatchPeer.connect(camera);
        CameraScreen.idleFor(6000);
        assertFalse(camera.isFinishing());

        WatchPeer.disconnect();
        CameraScreen.idleFor(10500);
        for (int i = 0; i < 50 && !camera.isFinishing(); i++) {
            Thread.sleep(20);
            CameraScreen.idle();
        }
        assertTrue(camera.isFinishing());
    }
}
