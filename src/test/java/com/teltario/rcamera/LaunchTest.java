/*
 * Covers the app's entry points: the RCameraApp launch gate, which forwards to the camera screen
 * when a watch is connected and otherwise shows an alert whose OK finishes it; RCameraWearApp,
 * whose alert lives in a DialogFragment that must survive a recreate; RCameraReceiver, which
 * starts the gate for any broadcast; and watch messages handled through RemoteManager. Bluetooth
 * pairing is set per test on the shadow adapter, and setUp and tearDown reset the static watch
 * state.
 */
package com.teltario.rcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.wearable.WatchPeer;
import com.teltario.rcamera2.R;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 1 and 2: the launch gate, the broadcast launch and the watch launch. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        CameraScreen.reset();
    }

    @After
    public void tearDown() {
        CameraScreen.reset();
    }

    /**
     * The two alert tests differ only in this call: an enabled adapter with an empty bonded set,
     * or with a single bonded device.
     */
    private void pairBluetooth(boolean paired) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(paired
                ? Collections.singleton(adapter.getRemoteDevice("00:11:22:33:44:55"))
                : Collections.<BluetoothDevice>emptySet());
    }

    /**
     * Builds the gate, idles so the alert is shown, presses OK and checks the gate finishes, then
     * returns the title so each caller can compare it with the alert it expects.
     */
    private String launchGateAlert() {
        RCameraApp gate = Robolectric.buildActivity(RCameraApp.class).setup().get();
        CameraScreen.idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        String title = shadowOf(alert).getTitle().toString();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        CameraScreen.idle();
        assertTrue(gate.isFinishing());
        return title;
    }

    @Test
    public void watchConnectedOpensTheCameraScreen() {
        CameraScreen.connectWatch();
        // The camera screen is started during setup itself, so no idle is needed before reading
        // it.
        RCameraApp gate = Robolectric.buildActivity(RCameraApp.class).setup().get();
        Intent next = shadowOf(gate).getNextStartedActivity();
        assertEquals(RCameraActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void noBondedDeviceShowsTheAlertWhoseOkCloses() {
        // With no watch connected after reset and nothing bonded, the gate reports that no
        // Bluetooth device is paired.
        pairBluetooth(false);
        assertEquals(app.getString(R.string.alert_nobtpaired_title), launchGateAlert());
    }

    @Test
    public void pairedButNoWatchNodeShowsTheNotFoundAlert() {
        // A bonded device with no connected watch produces the not-found alert instead.
        pairBluetooth(true);
        assertEquals(app.getString(R.string.alert_not_found_title), launchGateAlert());
    }

    @Test
    public void theWatchLaunchAlertComesBackAfterARecreateAndItsOkCloses() {
        pairBluetooth(false);
        ActivityController<RCameraWearApp> controller = Robolectric.buildActivity(RCameraWearApp.class).setup();
        CameraScreen.idle();
        // The dialog is looked up by its fragment tag after the recreate, so the test only passes
        // if the fragment manager restores it.
        controller.recreate();
        CameraScreen.idle();
        AlertDialog alert = (AlertDialog) ((android.app.DialogFragment) controller.get().getFragmentManager()
                .findFragmentByTag("dialog")).getDialog();
        // The title is read from a view inside the dialog's own layout rather than from the
        // alert's title.
        assertEquals(app.getString(R.string.alert_nobtpaired_title),
                ((TextView) alert.findViewById(R.id.text_view_title)).getText().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        CameraScreen.idle();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void anyBroadcastStartsTheLaunchGate() {
        // The action is arbitrary; the receiver starts the gate whatever the broadcast is.
        new RCameraReceiver().onReceive(app, new Intent("any.broadcast"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RCameraApp.class.getName(), started.getComponent().getClassName());
        // The new-task flag is needed to start an activity from the receiver's non-activity
        // context.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void watchStartsTheAppAndMovesTheConnectionState() {
        CameraScreen.connectWatch();
        assertTrue(com.teltario.rcamera.wear.RemoteManager.isPeerConnected());
        // A start message with no payload is enough to start the camera screen.
        WatchPeer.sendMessage("action_start_app", null);
        CameraScreen.idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RCameraActivity.class.getName(), started.getComponent().getClassName());

        WatchPeer.disconnect();
        CameraScreen.idle();
        // Disconnecting the peer and idling moves RemoteManager back to not connected.
        assertTrue(!com.teltario.rcamera.wear.RemoteManager.isPeerConnected());
    }
}
