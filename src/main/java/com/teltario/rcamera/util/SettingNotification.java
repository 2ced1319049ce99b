/*
 * Keeps per-entry counters for "new" hints on settings entries, held in static fields and mirrored
 * in a private SharedPreferences file. setupPrefs() must run before the getters matter: it brings
 * the stored file up to VERSION by writing the keys each version introduced, then loads all six
 * counters into the statics. The show methods report a hint while its counter is above zero, and
 * setCountOfKey() changes a counter both in memory and on disk.
 */
package com.teltario.rcamera.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingNotification {

    private static final String PREFERENCE_NAME = "rcamera_setting_notification";

    public static final String KEY_SETTING = "Setting";
    public static final String KEY_SETTING_FRONT = KEY_SETTING + ".Front";
    public static final String KEY_SETTING_ENCOURAGE_US = KEY_SETTING + ".Encourage";
    public static final String KEY_SETTING_USERFEEDBACK = KEY_SETTING + ".UserFeedback";
    public static final String KEY_SETTING_CAMERASOUND = KEY_SETTING + ".CameraSound";
    public static final String KEY_SETTING_ABOUT = KEY_SETTING + ".About";

    /**
     * Must equal the value the last migration block in setupPrefs assigns to oldVersion, or the
     * final load step is skipped.
     */
    private static final int VERSION = 3;
    private static final String KEY_VERSION = "key_version";

    /**
     * Start at 1, the value migration writes for a key it adds, so each newly introduced key
     * starts positive.
     */
    private static int sSettingFront = 1;
    private static int sSetting = 1;

    private static int sSettingAbout = 1;

    private static int sSettingUserFeedback = 1;

    private static int sSettintsCameraSound = 1;

    private static int sSettintsEncourageUs = 1;

    /**
     * Private and empty: all state and methods are static, so no instance is needed.
     */
    private SettingNotification(Context context) {

    }

    public static void setupPrefs(Context context) {
        // MODE_MULTI_PROCESS makes the file reload from disk when opened, so counts written by
        // another process are seen here.
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);

        int oldVersion = pref.getInt(KEY_VERSION, 0);
        SharedPreferences.Editor editor = pref.edit();
        // A fresh install reads version 0, so all three blocks run and every key is written as 1
        // before the version is stamped 3.
        if (oldVersion < 1) {
            editor.putInt(KEY_SETTING, sSetting);
            editor.putInt(KEY_SETTING_FRONT, sSettingFront);
            editor.putInt(KEY_SETTING_ENCOURAGE_US, sSettintsEncourageUs);
            editor.putInt(KEY_SETTING_USERFEEDBACK, sSettingUserFeedback);
            oldVersion = 1;
        }
        if (oldVersion < 2) {
            // Each later block also rewrites KEY_SETTING with sSetting, still 1 unless changed
            // earlier in this process, so upgrading from version 1 or 2 makes the top-level count
            // positive again.
            editor.putInt(KEY_SETTING, sSetting);
            editor.putInt(KEY_SETTING_CAMERASOUND, sSettintsCameraSound);
            oldVersion = 2;
        }

        if (oldVersion < 3) {
            editor.putInt(KEY_SETTING, sSetting);
            editor.putInt(KEY_SETTING_ABOUT, sSettingAbout);
            oldVersion = 3;
        }

        // Committed synchronously before the reads below, so the load sees the migrated values.
        editor.putInt(KEY_VERSION, oldVersion).commit();

        // True unless the stored version is above VERSION; in that case no block runs and the
        // statics keep their initial value of 1.
        if (oldVersion == VERSION) {
            sSetting = pref.getInt(KEY_SETTING, 0);
            sSettingFront = pref.getInt(KEY_SETTING_FRONT, 0);
            sSettintsEncourageUs = pref.getInt(KEY_SETTING_ENCOURAGE_US, 0);
            sSettingUserFeedback = pref.getInt(KEY_SETTING_USERFEEDBACK, 0);
            sSettintsCameraSound = pref.getInt(KEY_SETTING_CAMERASOUND, 0);
            sSettingAbout = pref.getInt(KEY_SETTING_ABOUT, 0);
        }
    }

    public static boolean showFrontSettingNewHint() {
        return sSettingFront > 0;
    }

    public static boolean showSettingNewHint() {
        return sSetting > 0;
    }

    /**
     * An unrecognised key throws IllegalArgumentException, and a null key fails on key.equals.
     */
    public static int getCountOfKey(String key) {
        int value = 0;
        if (key.equals(KEY_SETTING_FRONT)) {
            value = sSettingFront;
        }
        else if (key.equals(KEY_SETTING)) {
            value = sSetting;
        }
        else if (key.equals(KEY_SETTING_ABOUT)) {
            value = sSettingAbout;
        }
        else if (key.equals(KEY_SETTING_USERFEEDBACK)) {
            value = sSettingUserFeedback;
        }
        else if (key.equals(KEY_SETTING_CAMERASOUND)) {
            value = sSettintsCameraSound;
        }
        else if (key.equals(KEY_SETTING_ENCOURAGE_US)) {
            value = sSettintsEncourageUs;
        }
        else {
            throw new IllegalArgumentException();
        }

        return value;
    }

    /**
     * The in-memory counter changes before the write, and an unknown key throws before anything is
     * stored.
     */
    public static void setCountOfKey(Context context, String key, int value) {
        if (key.equals(KEY_SETTING_FRONT)) {
            sSettingFront = value;
        }
        else if (key.equals(KEY_SETTING)) {
            sSetting = value;
        }
        else if (key.equals(KEY_SETTING_ABOUT)) {
            sSettingAbout = value;
        }
        else if (key.equals(KEY_SETTING_USERFEEDBACK)) {
            sSettingUserFeedback = value;
        }
        else if (key.equals(KEY_SETTING_CAMERASOUND)) {
            sSettintsCameraSound = value;
        }
        else if (key.equals(KEY_SETTING_ENCOURAGE_US)) {
            sSettintsEncourageUs = value;
        }
        else {
            throw new IllegalArgumentException();
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);

        pref.edit().putInt(key, value).commit();
    }
}
