/*
 * Header row of the settings list; only its layout differs, type and title live in the base.
 */
package com.teltario.rcamera.settings;

import com.teltario.rcamera2.R;

public class HeadSettingsItem extends BaseSettingsItem {
    public HeadSettingsItem(Type type, String title) {
        super(type, title);
    }

    @Override
    public int getViewResourceId() {
        return R.layout.settings_item_head;
    }

}
