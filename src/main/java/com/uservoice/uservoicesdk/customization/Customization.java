package com.uservoice.uservoicesdk.customization;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.uservoice.uservoicesdk.util.UriUtils;

public class Customization {

    /** Whether a support app on the device opens the support scheme's links. */
    public static boolean isAsusSupportInstalled(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(UriUtils.ASUS_SUPPORT_SCHEME + "://"));
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
