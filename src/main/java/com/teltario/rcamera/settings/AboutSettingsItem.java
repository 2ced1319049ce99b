/*
 * About page settings row; it only supplies its layout, the base class keeping type and title.
 */
package com.teltario.rcamera.settings;

import com.teltario.rcamera2.R;

public class AboutSettingsItem extends BaseSettingsItem {
    public AboutSettingsItem(Type type, String title) {
        super(type, title);
    }

    @Override
    public int getViewResourceId() {
        return R.layout.setting_item_about;
    }
}
