/*
 * Settings row for location tagging, with its layout, an on/off subtitle and a checked state. It
 * counts as checked only when the user setting is on and the system location setting is enabled,
 * so the subtitle reads off if either is disabled; both are read fresh on each call.
 */
package com.teltario.rcamera.settings;

import android.content.Context;

import com.teltario.rcamera.LocationServices;
import com.teltario.rcamera.UserSettings;
import com.teltario.rcamera2.R;

public class LocationSettingsItem extends BaseSettingsItem {
    private UserSettings mUserSettings;

    private Context mContext;

    public LocationSettingsItem(Type type, String title,
                                Context context, UserSettings userSettings) {
        super(type, title);
        mUserSettings = userSettings;

        mContext = context;
    }

    @Override
    public int getViewResourceId() {
        return R.layout.settings_item_location;
    }

    public String getSubTitle() {
        return isChecked()
                ? mContext.getString(R.string.pref_camera_flashmode_entry_on)
                : mContext.getString(R.string.pref_camera_flashmode_entry_off);
    }

    public boolean isChecked() {
        return mUserSettings.isEnableLocationServices()
                && LocationServices.isLocationSettingsEnabled(mContext);
    }
}
