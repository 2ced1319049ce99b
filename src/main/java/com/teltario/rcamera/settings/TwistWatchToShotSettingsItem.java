/*
 * Settings row for twisting the wrist to capture, with its layout and an on/off subtitle.
 * isChecked reads isEnableTwistWatchToShotServices from the shared UserSettings on every call, so
 * the subtitle follows later changes to that setting without rebuilding the item.
 */
package com.teltario.rcamera.settings;

import android.content.Context;

import com.teltario.rcamera.UserSettings;
import com.teltario.rcamera2.R;

public class TwistWatchToShotSettingsItem extends BaseSettingsItem {
    private UserSettings mUserSettings;

    private Context mContext;

    public TwistWatchToShotSettingsItem(Type type, String title,
                                        Context context, UserSettings userSettings) {
        super(type, title);
        mUserSettings = userSettings;

        mContext = context;
    }

    @Override
    public int getViewResourceId() {
        return R.layout.settings_item_twist_watch_to_shot;
    }

    public String getSubTitle() {
        return isChecked()
                ? mContext.getString(R.string.pref_camera_flashmode_entry_on)
                : mContext.getString(R.string.pref_camera_flashmode_entry_off);
    }

    public boolean isChecked() {
        return mUserSettings.isEnableTwistWatchToShotServices();
    }
}
