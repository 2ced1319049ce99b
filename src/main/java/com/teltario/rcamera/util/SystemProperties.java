/*
 * Forwards property lookups to the platform android.os.SystemProperties class, which returns
 * defaultValue when a key is unset.
 */
package com.teltario.rcamera.util;

public class SystemProperties {
    public static String get(String key, String defaultValue) {
        return android.os.SystemProperties.get(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return android.os.SystemProperties.getBoolean(key, defaultValue);
    }
}
