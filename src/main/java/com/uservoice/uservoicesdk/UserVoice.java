package com.uservoice.uservoicesdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.uservoice.uservoicesdk.activity.PortalActivity;
import com.uservoice.uservoicesdk.activity.SingleArticleActivity;
import com.uservoice.uservoicesdk.util.Utils;

/**
 * The portal's entry points: init with the app's settings, then launch the portal or one article.
 */
public class UserVoice {
    /** Whether the EKM test servers are used instead of the production ones. */
    public static final boolean IS_DEBUG_SERVER_USED = false;

    private static final String VERSION = "1.0";
    private static final String PREF_READ_ARTICLE = "uv_read_article_";

    public enum BackendId {
        ZENUI,
        ZENCARE,
        EKM
    }

    public enum ArticleType {
        FAQ,
        NEWS
    }

    private static Config sConfig;
    private static Context sContext;
    private static boolean sDevelopMode = false;

    public static void init(NewConfigInterface config, Context context) {
        sContext = context.getApplicationContext();
        sConfig = new Config(config, sContext.getPackageName());
    }

    public static Config getConfig() {
        return sConfig;
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getVersion() {
        return VERSION;
    }

    /** Develop mode logs verbosely and shows draft articles. */
    public static void enableDevelopMode(boolean enable) {
        sDevelopMode = enable;
    }

    public static boolean isDevelopModeEnabled() {
        return sDevelopMode;
    }

    public static boolean areDraftKbShowed() {
        return sDevelopMode;
    }

    /** The language articles are asked in: the device's, such as "en-US". */
    public static String getPreferredArticleLanguage(Context context) {
        return Utils.getCurrentLanguageTag(context);
    }

    /** Remembers that an article of a topic was read, or not. */
    public static void markArticleRead(Context context, String topicName, String articleId, boolean read) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean(PREF_READ_ARTICLE + topicName + "_" + articleId, read).apply();
    }

    public static void launchUserVoice(Context context) {
        Intent intent = new Intent(context, PortalActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens one article of a backend; SingleArticleActivity reads these extras. */
    public static void launchArticle(Context context, BackendId backendId, String articleId) {
        Intent intent = new Intent(context, SingleArticleActivity.class);
        intent.putExtra("backend_id", backendId);
        intent.putExtra("article_id", articleId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** An article screen can start in a new process, before init: it brings the context back. */
    public static void onRestoreInstanceState(SingleArticleActivity activity, Bundle savedInstanceState) {
        if (sContext == null) {
            sContext = activity.getApplicationContext();
        }
    }
}
