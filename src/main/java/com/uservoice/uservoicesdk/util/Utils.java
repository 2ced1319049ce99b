package com.uservoice.uservoicesdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Locale;

public class Utils {

    /** True when each colour channel is above 0xE0, too light for white backgrounds. */
    public static boolean isSimilarToWhite(int color) {
        return Color.red(color) > 0xE0 && Color.green(color) > 0xE0 && Color.blue(color) > 0xE0;
    }

    /** The plural text for a count, with the count in it, in the view's resources. */
    public static String getQuantityString(TextView view, int pluralsId, int count) {
        return view.getResources().getQuantityString(pluralsId, count, count);
    }

    public static void setupWindowTranslucentStatus(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /** The current locale as a language tag with a region, such as "en-US". */
    public static String getCurrentLanguageTag(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    /** Devices sold in mainland China say WLAN where others say Wi-Fi. */
    public static boolean isCNSku() {
        return "CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }

    public static void launchPermissionSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /** The file behind a content or file URI, or null when there is none. */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri,
                new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
