/*
 * Opens a URI string from the app. asussupport links go to the separately installed support app
 * when it is present and takes them. Otherwise the SDK routes them by host to an article, an app
 * launch or an intent action. intent: URIs are parsed into an Intent and started, and any other
 * scheme opens with ACTION_VIEW. handleUri catches and logs every exception, including those
 * thrown by the handlers it calls.
 */
package com.uservoice.uservoicesdk.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.customization.Customization;

import java.util.List;

public class UriUtils {
    private static final String TAG = UriUtils.class.getSimpleName();

    public static final String ASUS_SUPPORT_SCHEME = "asussupport";
    public static final String INTENT_SCHEME = "intent";

    public static final String HOST_ARTICLE = "article";
    public static final String HOST_LAUNCH = "launch";
    public static final String HOST_ACTION = "action";

    public static final String PREFIX_ZENUI = "zenui";
    public static final String PREFIX_ZENCARE = "zencare";
    public static final String PREFIX_NEWS = "news";
    public static final String PREFIX_EKM = "ekm";

    public static void handleUri(Context context, String uriStr){
        try {
            Uri uri = Uri.parse(uriStr);

            String scheme = uri.getScheme();
            if (ASUS_SUPPORT_SCHEME.equals(scheme)) {
                // handleByAsusSupport runs only when the app is installed. The SDK handles the
                // link when the app is missing or no activity takes the intent.
                if (!Customization.isAsusSupportInstalled(context) || !handleByAsusSupport(context, uri)) {
                    handleBySDK(context, uri);
                }
            } else if(INTENT_SCHEME.equals(scheme)) {
                // Intent
                Intent i = Intent.parseUri(uriStr, Intent.URI_INTENT_SCHEME);
                // The parsed intent is limited to browsable activities, its explicit component and
                // selector are cleared, and the URI read/write grant flags are removed. The link
                // therefore reaches only a browsable target and passes no URI permissions.
                i.addCategory(Intent.CATEGORY_BROWSABLE);
                i.setComponent(null);
                i.setSelector(null);
                i.setFlags(i.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                // NEW_TASK is needed because context need not be an Activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
            } else {
                // Default
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(i);
            }
        } catch (Exception ex) {
            LogUtils.w(TAG, "handleUri() - failed: ", ex);
        }
    }

    /**
     * Returns false only when no activity handles the URI; other exceptions reach handleUri's
     * catch.
     */
    private static boolean handleByAsusSupport(Context context, Uri uri) {
        boolean result = false;

        try {
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);
            result = true;
        } catch (ActivityNotFoundException ex) {
            LogUtils.w(TAG, "handleByAsusSupport() - failed: ", ex);
        }
        return result;
    }

    private static void handleBySDK(Context context, Uri uri) {
        String host = uri.getHost();
        List<String> pathSegments = uri.getPathSegments();
        if (HOST_ARTICLE.equals(host)) {
            handleArticle(context, pathSegments);
        } else if (HOST_LAUNCH.equals(host)) {
            handleLaunch(context, pathSegments);
        } else if (HOST_ACTION.equals(host)) {
            handleAction(context, pathSegments);
        } else {
            LogUtils.w(TAG, "unknown uri: " + uri);
        }
    }

    private static void handleArticle(Context context, List<String> segments) {
        int segmentsSize = segments.size();
        if (segmentsSize == 0) {
            LogUtils.w(TAG, "there is no segment");
            return;
        }

        String backend = segments.get(0);
        // Both a backend and an article id are needed; further segments are ignored.
        if (segmentsSize > 1) {
            String articleId = segments.get(1);
            if (PREFIX_ZENUI.equals(backend)) {
                UserVoice.launchArticle(context, UserVoice.BackendId.ZENUI, articleId);
            } else if (PREFIX_ZENCARE.equals(backend)) {
                UserVoice.launchArticle(context, UserVoice.BackendId.ZENCARE, articleId);
            } else if (PREFIX_NEWS.equals(backend)) {
                UserVoice.launchArticle(context, UserVoice.BackendId.ZENUI, articleId);
            } else if (PREFIX_EKM.equals(backend)) {
                UserVoice.launchArticle(context, UserVoice.BackendId.EKM, articleId);
            } else {
                LogUtils.w(TAG, "unknown backend: " + backend);
            }
        } else {
            LogUtils.w(TAG, "there is no article id");
        }
    }

    /**
     * Launches the app whose package name is the first path segment. An uninstalled package gives
     * a null intent and nothing happens. With no segments, get(0) throws, which handleUri catches.
     */
    public static void handleLaunch(Context context,List<String> segments) {
        String pkg = segments.get(0);
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(pkg);
        if(intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Starts an implicit intent whose action is the first path segment; an unmatched action is
     * only logged. Like handleLaunch, it needs at least one segment.
     */
    public static void handleAction(Context context,List<String> segments) {
        String action = segments.get(0);
        Intent intent = new Intent(action);
        try {
            Log.d(TAG, "startActivity(new Intent(" + action + "))");
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "handleAction() - activity not found");
        }
    }
}
