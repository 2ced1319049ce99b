/*
 * Contract for one settings row; Type lists every row kind, and its ordinal serves as the
 * adapter's view type.
 */
package com.teltario.rcamera.settings;

public interface SettingsItem {
    enum Type {
        HEAD,
        LOCATION,
        TWIST_WATCH_TO_SHOT,
        MUTE_SOUND,
        TUTORIAL,
        USER_FEEDBACK,
        ENCOURAGE_US,
        ABOUT
    }

    Type getType();

    String getTitle();

    int getViewResourceId();
}
