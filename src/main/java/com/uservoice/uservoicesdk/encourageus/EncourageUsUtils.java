package com.uservoice.uservoicesdk.encourageus;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

/** Opens an app's page in the store, for the user to rate it. */
public class EncourageUsUtils {
    private static final String STORE_URI = "market://details?id=";
    private static final String STORE_WEB_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * Opens the store app, or the store's web page when webOnly is set or no store app is there;
     * the activity finishes afterwards when finishActivity is set.
     */
    public static void encourageus(FragmentActivity activity, String packageName, boolean webOnly,
            boolean finishActivity) {
        try {
            if (webOnly) {
                throw new ActivityNotFoundException();
            }
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_URI + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_WEB_URL + packageName)));
        }
        if (finishActivity) {
            activity.finish();
        }
    }
}
