/*
 * Exercises the settings panel of the camera screen: setUp opens the screen with CameraScreen.open
 * and taps the settings button, and each test taps rows by type through tapRow. The location row
 * is followed from the permission request to the GPS indicator and the location tags in a captured
 * photo; the other rows are checked for their effect on the camera device, the watch, the started
 * activities and the tutorial pages. tearDown uses CameraScreen.close, which destroys the activity
 * only if the test has not already and then resets the watch state.
 */
package com.teltario.rcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.wearable.WatchPeer;
import com.teltario.rcamera.device.CameraDevice;
import com.teltario.rcamera.settings.SettingsItem;
import com.teltario.rcamera.thumb.ImageStorage;
import com.teltario.rcamera.util.SettingNotification;
import com.teltario.rcamera2.R;
import com.uservoice.uservoicesdk.activity.PortalActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 10 and 12: the settings panel's rows, location tagging among them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPanelTest {
    private ActivityController<RCameraActivity> controller;
    private RCameraActivity camera;
    private ListView list;

    @Before
    public void setUp() {
        CameraScreen.reset();
        controller = CameraScreen.open();
        camera = controller.get();
        camera.findViewById(R.id.button_settings).performClick();
        CameraScreen.idle();
        // The list view is held for the whole test and reused after the panel is closed and
        // reopened.
        list = (ListView) camera.findViewById(R.id.settings_list_view);
    }

    @After
    public void tearDown() {
        CameraScreen.close(controller);
    }

    private void tapRow(SettingsItem.Type type) {
        // Finds the first row with the given type, builds its view through the adapter and clicks
        // it with the position as the id; if no row has that type it throws, naming the type.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((SettingsItem) list.getAdapter().getItem(i)).getType() == type) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                CameraScreen.idle();
                return;
            }
        }
        throw new AssertionError("no row " + type);
    }

    private int gpsIcon() {
        ImageView gps = (ImageView) camera.findViewById(R.id.indicator_gps);
        // Compares by the resource the drawable was created from, since the drawable objects
        // themselves are not comparable.
        return shadowOf(gps.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void locationRowAsksThePermissionThenTagsPhotos() throws Exception {
        assertEquals(View.VISIBLE, list.getVisibility());
        LocationManager manager = (LocationManager) camera.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is turned on before the row is tapped, so it is already enabled when
        // the permission comes back.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        tapRow(SettingsItem.Type.LOCATION);
        ShadowActivity.PermissionsRequest request = shadowOf(camera).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // The grant is put on the shadow before the result is delivered, so a later permission
        // check by the camera succeeds.
        shadowOf(camera.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        camera.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        CameraScreen.idle();

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.0375);
        here.setLongitude(121.5637);
        shadowOf(manager).simulateLocation(here);
        CameraScreen.idle();
        // Once a fix arrives, the indicator switches to the GPS drawable.
        assertEquals(R.drawable.asus_camera_ic_gps, gpsIcon());

        File folder = new File(ImageStorage.sDCIMCamera);
        // folder.list() is null when the folder does not exist yet, counted as zero files.
        int before = folder.list() == null ? 0 : folder.list().length;
        camera.findViewById(R.id.button_capture).performClick();
        CameraScreen.idleFor(1000);
        File photo = null;
        // Polls up to 50 times, sleeping 100 ms after every check, for a file beyond the count
        // taken before the capture.
        for (int i = 0; i < 50 && photo == null; i++) {
            File[] files = folder.listFiles();
            photo = files != null && files.length > before ? files[files.length - 1] : null;
            Thread.sleep(100);
        }
        assertNotNull(photo);
        float[] latLong = new float[2];
        // getLatLong returns false when the photo has no location tags; the 1e-3 tolerance allows
        // for EXIF storing coordinates as rationals.
        assertTrue(new ExifInterface(photo.getPath()).getLatLong(latLong));
        assertEquals(25.0375, latLong[0], 1e-3);
        assertEquals(121.5637, latLong[1], 1e-3);
    }

    @Test
    public void rowsDoWhatTheySay() {
        View screen = (View) list.getParent();
        // The second pass runs after two presses of the settings button close and reopen the
        // panel, checking that its position and scrolling are the same the second time.
        for (int open = 0; open < 2; open++) {
            // The list sits at an x equal to the settings bar width, within half a pixel.
            assertEquals("beside the settings bar", camera.getResources().getDimension(R.dimen.bar_width), list.getX(), 0.5);
            assertTrue("on the screen", list.getY() >= 0 && list.getY() + list.getHeight() <= screen.getHeight());
            list.setSelection(list.getCount() - 1);
            CameraScreen.idle();
            // Scrolling to the last row must bring it fully into view, so every row is reachable.
            assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
            camera.findViewById(R.id.button_settings).performClick();
            camera.findViewById(R.id.button_settings).performClick();
            CameraScreen.idle();
        }
        boolean sound = shadowOf(CameraDevice.opened()).isShutterSoundEnabled();
        tapRow(SettingsItem.Type.MUTE_SOUND);
        // The mute row flips the shutter sound on the opened camera device, whichever state it
        // started in.
        assertTrue(sound != shadowOf(CameraDevice.opened()).isShutterSoundEnabled());

        tapRow(SettingsItem.Type.TWIST_WATCH_TO_SHOT);
        WatchPeer.Sent twist = null;
        for (WatchPeer.Sent sent : WatchPeer.sent()) {
            // Keeps the last message sent on the twist path, whose payload must be a single byte.
            twist = sent.path.equals("action_switch_twist_watch_to_shot") ? sent : twist;
        }
        assertNotNull(twist);
        assertEquals(1, twist.data.length);

        tapRow(SettingsItem.Type.ABOUT);
        // Tapping About clears the notification count kept for that row.
        assertEquals(0, SettingNotification.getCountOfKey(SettingNotification.KEY_SETTING_ABOUT));
        Intent about = shadowOf(camera).getNextStartedActivity();
        assertEquals(MainPreferenceActivity.class.getName(), about.getComponent().getClassName());
        PreferenceActivity preferences = Robolectric.buildActivity(MainPreferenceActivity.class, about).setup().get();
        // The licences preference carries the intent that opens the licence screen, which is then
        // built to check its notice is shown.
        Intent licences = preferences.getPreferenceScreen().findPreference("pref_open_source").getIntent();
        assertEquals(openSourceLicenseActivity.class.getName(), licences.getComponent().getClassName());
        Activity licence = Robolectric.buildActivity(openSourceLicenseActivity.class, licences).setup().get();
        assertTrue(licence.findViewById(R.id.attribution_notice_content).isShown());

        tapRow(SettingsItem.Type.USER_FEEDBACK);
        // The portal is started through the application, so the start is read from the
        // application's shadow rather than the activity's.
        assertEquals(PortalActivity.class.getName(), shadowOf(camera.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The page shown, in landscape or in portrait as the last orientation chose. */
    private View page(int landscapeId, int portraitId) {
        View landscape = camera.findViewById(landscapeId);
        return landscape.isShown() ? landscape : camera.findViewById(portraitId);
    }

    @Test
    public void tutorialAndEncourageUsShowTheirPages() {
        // Each page is dismissed by calling onDismissCling with its button, which moves from the
        // first-run page to touch-to-shoot, then to twist-to-shoot, then to no page.
        tapRow(SettingsItem.Type.TUTORIAL);
        View first = page(R.id.cling_first_run, R.id.cling_port_first_run);
        View start = first.findViewById(R.id.cling_start);
        assertTrue(first.isShown());
        camera.onDismissCling(start);
        CameraScreen.idle();
        assertFalse(first.isShown());
        View touch = page(R.id.cling_first_tutorial_touch_to_shot, R.id.cling_port_first_tutorial_touch_to_shot);
        assertTrue(touch.isShown());
        camera.onDismissCling(touch.findViewById(R.id.cling_touch_to_capture_next));
        View twist = page(R.id.cling_first_twist_to_shot, R.id.cling_port_first_tutorial_twist_to_shot);
        assertTrue(twist.isShown());
        camera.onDismissCling(twist.findViewById(R.id.cling_twist_to_shot_next));
        assertFalse(twist.isShown());

        // The settings button is pressed again before the next row is tapped.
        camera.findViewById(R.id.button_settings).performClick();
        CameraScreen.idle();
        tapRow(SettingsItem.Type.ENCOURAGE_US);
        View about = page(R.id.cling_about_page, R.id.cling_port_about_page);
        assertTrue(about.isShown());
        camera.onDismissCling(about.findViewById(R.id.cling_dismiss_about_page));
        Intent store = shadowOf(camera).getNextStartedActivity();
        // Dismissing the about page starts a store intent whose data is a details URI built from
        // this app's package name.
        assertEquals("market://details?id=" + camera.getPackageName(), store.getDataString());
    }
}
