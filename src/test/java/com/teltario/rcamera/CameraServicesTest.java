/*
 * Checks CameraOrientationEventListener and LocationServices with no activity: raw angles go
 * straight into onOrientationChanged, and locations are simulated through the shadow
 * LocationManager. The orientation results are read through static getters, so they reflect the
 * last call made on any listener in the process. The location test turns the provider settings on
 * and off on the shadow to check both the static settings check and that fixes stop once the
 * service is disabled.
 */
package com.teltario.rcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.OrientationEventListener;

import com.teltario.rcamera.view.Rotatable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Orientation and location, which the capture and the location tag rest on. */
@RunWith(RobolectricTestRunner.class)
public class CameraServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void orientationIsRoundedAndHandedOutOnlyWhenItChanges() {
        final List<Integer> handed = new ArrayList<Integer>();
        List<Rotatable> rotatables = new ArrayList<Rotatable>();
        CameraOrientationEventListener listener = new CameraOrientationEventListener(app,
                SensorManager.SENSOR_DELAY_UI, rotatables);
        // The Rotatable records each angle handed out, so the list shows both the rounding and
        // which calls were skipped.
        listener.addRotatableToList(new Rotatable() {
            public void onOrientation(int degree) {
                handed.add(degree);
            }
        });

        // 80 rounds to 90 and is handed out as 180, with the portrait offset of 90 added.
        listener.onOrientationChanged(80);
        // 100 also rounds to 90, an unchanged value, so nothing is handed out.
        listener.onOrientationChanged(100);
        // An unknown reading is ignored and the last orientation stays 90.
        listener.onOrientationChanged(OrientationEventListener.ORIENTATION_UNKNOWN);
        assertEquals(90, CameraOrientationEventListener.getLastCameraOrientation());
        // 350 rounds to 0, which wraps round from 360, and is handed out as 90.
        listener.onOrientationChanged(350);
        assertEquals(0, CameraOrientationEventListener.getLastCameraOrientation());
        // 150 rounds to 180 and is handed out as 270, which is also what the offset getter then
        // returns.
        listener.onOrientationChanged(150);

        // A portrait screen turns its layout by 270, so the views get 90 more.
        assertEquals("[180, 90, 270]", handed.toString());
        assertEquals(270, CameraOrientationEventListener.getLastCameraOrientationWithOffset());
    }

    @Test
    public void locationReachesTheListenerOnlyWhileEnabled() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // GPS alone being enabled is enough for the settings check to pass while the network
        // provider is off.
        assertTrue(LocationServices.isLocationSettingsEnabled(app));

        final List<Location> got = new ArrayList<Location>();
        LocationServices services = new LocationServices(app);
        services.setLocationServicesListener(new LocationServices.LocationServicesListener() {
            public void onLocationChanged(Location location) {
                got.add(location);
            }
        });
        services.enable();
        assertTrue(services.isEnabled());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.03);
        here.setLongitude(121.56);
        shadowOf(manager).simulateLocation(here);
        // Idling is needed because the fix reaches the listener through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        assertEquals(25.03, got.get(0).getLatitude(), 1e-9);

        services.disable();
        // A second disable must neither fail nor re-enable the service.
        services.disable();
        assertFalse(services.isEnabled());
        shadowOf(manager).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        // After disable the simulated fix no longer reaches the listener, so the count stays at 1.
        assertEquals(1, got.size());

        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertFalse(LocationServices.isLocationSettingsEnabled(app));
    }
}
