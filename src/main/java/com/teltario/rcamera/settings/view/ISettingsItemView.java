/*
 * Contract for a settings row view that displays one SettingsItem.
 */
package com.teltario.rcamera.settings.view;

import com.teltario.rcamera.settings.SettingsItem;

public interface ISettingsItemView {
    void bindItem(SettingsItem item);
}
