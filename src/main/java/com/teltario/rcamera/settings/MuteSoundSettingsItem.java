/*
 * Settings row for the shutter sound, with an on/off subtitle. isChecked returns
 * isEnableCameraSoundServices directly, so the subtitle reads on when camera sound is enabled; the
 * value comes from UserSettings on each call rather than being cached here.
 */
package com.teltario.rcamera.settings;

import android.content.Context;

import com.teltario.rcamera.UserSettings;
import com.teltario.rcamera2.R;

public class MuteSoundSettingsItem extends BaseSettingsItem {
    private UserSettings mUserSettings;

    private Context mContext;

    public MuteSoundSettingsItem(Type type, String title,
                                 Context context, UserSettings userSettings) {
        super(type, title);
        mUserSettings = userSettings;

        mContext = context;
    }

    @Override
    public int getViewResourceId() {
        return R.layout.settings_item_mute_sound;
    }

    public String getSubTitle() {
        return isChecked()
                ? mContext.getString(R.string.pref_camera_flashmode_entry_on)
                : mContext.getString(R.string.pref_camera_flashmode_entry_off);
    }

    public boolean isChecked() {
        return mUserSettings.isEnableCameraSoundServices();
    }
}
