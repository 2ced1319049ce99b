/*
 * User feedback row, added only when feedback is supported; it supplies just its layout resource.
 */
package com.teltario.rcamera.settings;

import com.teltario.rcamera2.R;

public class UserFeedbackSettingsItem extends BaseSettingsItem {
    public UserFeedbackSettingsItem(Type type, String title) {
        super(type, title);
    }

    @Override
    public int getViewResourceId() {
        return R.layout.setting_item_userfeedback;
    }
}
