/*
 * Wraps LocationManager. enable registers this object for updates from GPS and from the network
 * provider, each only if it is on at that moment, with callbacks on the main looper.
 * onLocationChanged passes each fix to the single listener that was set. mIsEnabled guards both
 * enable and disable, so repeated calls do nothing, and disable removes every registration at
 * once.
 */
package com.teltario.rcamera;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Location updates from the GPS and network providers that are switched on, delivered on the
 * main thread. The caller holds the location permission before enable().
 */
public class LocationServices implements LocationListener {
    public interface LocationServicesListener {
        void onLocationChanged(Location location);
    }

    /**
     * Minimum time between updates in milliseconds; the minimum distance is passed as 0.
     */
    private static final long MIN_TIME = 1000;

    private final LocationManager mLocationManager;
    private LocationServicesListener mListener;
    private boolean mIsEnabled = false;

    public LocationServices(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * True if either provider is on, whether or not this object is enabled.
     */
    public static boolean isLocationSettingsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public void setLocationServicesListener(LocationServicesListener listener) {
        mListener = listener;
    }

    public void enable() {
        if (mIsEnabled) {
            return;
        }
        // GPS is tried first, then network; both can be registered, so the listener may get fixes
        // from each.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (mLocationManager.isProviderEnabled(provider)) {
                mLocationManager.requestLocationUpdates(provider, MIN_TIME, 0, this, Looper.getMainLooper());
                // Set only once a provider is registered; with both off, isEnabled stays false and
                // a later enable tries again.
                mIsEnabled = true;
            }
        }
    }

    public void disable() {
        if (mIsEnabled) {
            // One removeUpdates call drops the registrations for every provider.
            mLocationManager.removeUpdates(this);
            mIsEnabled = false;
        }
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes that arrive while no listener is set are dropped.
        if (mListener != null) {
            mListener.onLocationChanged(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
