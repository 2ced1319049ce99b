/*
 * Encourage-us settings row; it only supplies its layout, leaving type and title to the base
 * class.
 */
package com.teltario.rcamera.settings;

import com.teltario.rcamera2.R;

public class EncourageUsSettingsItem extends BaseSettingsItem {
    public EncourageUsSettingsItem(Type type, String title) {
        super(type, title);
    }

    @Override
    public int getViewResourceId() {
        return R.layout.setting_item_encourage_us;
    }
}
