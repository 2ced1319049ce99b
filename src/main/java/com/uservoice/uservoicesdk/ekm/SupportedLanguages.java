/*
 * Keeps one process-wide list of supported language codes in static fields. The first getInstance
 * call starts a server sync through ArticleService, seeds the list from SharedPreferences or a
 * built-in default of seven codes, and stores the update callback. A successful sync saves the
 * comma-joined codes to preferences, replaces the list and notifies that callback.
 * synServerDataIfNeverDid repeats the sync only when nothing has been saved.
 */
package com.uservoice.uservoicesdk.ekm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.uservoice.uservoicesdk.service.ArticleService;
import com.uservoice.uservoicesdk.util.LogUtils;

/**
 * A singleton class to manage supported languages of EKM
 */
public class SupportedLanguages {
    private static final String TAG = "SupportedLanguages";

    public interface LanguagesUpdateCallback {
        void onCallback(String[] supportedLanguages);
    }

    private static final String PREF_FILE_SUPPORTED_LANGUAGES = "supported_languages",
                                PREF_KEY_SUPPORTED_LANGUAGES = "languages";
    private static String[] mSupportedLanguages = new String[0];
    private static LanguagesUpdateCallback mCallback = null;

    private static SupportedLanguages mInstance = null;
    private SupportedLanguages() {}

    public static SupportedLanguages getInstance(Context context) {
        return getInstance(context, null);
    }

    /**
     * Only the first call builds the instance; the callback passed on any later call is ignored,
     * and the first one stays in mCallback.
     */
    public static SupportedLanguages getInstance(final Context context, LanguagesUpdateCallback updateCallback) {
        if (mInstance == null) {
            mInstance = new SupportedLanguages();
            syncServerData(context);

            SharedPreferences sharedPref = context.getSharedPreferences(PREF_FILE_SUPPORTED_LANGUAGES, Context.MODE_PRIVATE);
            String languageCodes = sharedPref.getString(PREF_KEY_SUPPORTED_LANGUAGES, "en-us,fr-fr,ja-jp,ro-ro,ru-ru,zh-cn,zh-tw");
            if (!TextUtils.isEmpty(languageCodes)) {
                mSupportedLanguages = languageCodes.split(",");
            }
            mCallback = updateCallback;
        }

        return mInstance;
    }

    public int getSupportedLanguagesCount() {
        return mSupportedLanguages.length;
    }

    public String[] getSupportedLanguages() {
        // A copy is returned so callers cannot change the shared list.
        return mSupportedLanguages.clone();
    }

    void setSupportedLanguages(String[] languageList) {
        mSupportedLanguages = languageList.clone();
    }

    public static void synServerDataIfNeverDid(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREF_FILE_SUPPORTED_LANGUAGES, Context.MODE_PRIVATE);
        String languageCodes = sharedPref.getString(PREF_KEY_SUPPORTED_LANGUAGES, null);

        // A missing key gives null, and an empty string is treated the same way, so either one
        // triggers a fresh sync.
        if (TextUtils.isEmpty(languageCodes)) {
            syncServerData(context);
        }
    }

    private static void syncServerData(final Context context) {
        ArticleService articleService = new ArticleService(context);

        articleService.getSupportedLanguages(new EKMApiCallback<String>() {
            @Override
            public void onSuccess(String dataObj) {
                LogUtils.d(TAG, "Success loading supported languages." + dataObj);

                // An empty result, which EKMApiGetLanguages returns on any parse failure, keeps
                // the old preference and list, but the callback below still runs.
                if (!TextUtils.isEmpty(dataObj)) {
                    SharedPreferences.Editor editor = context.getSharedPreferences(PREF_FILE_SUPPORTED_LANGUAGES, Context.MODE_PRIVATE).edit();
                    editor.putString(PREF_KEY_SUPPORTED_LANGUAGES, dataObj);
                    editor.apply();

                    mSupportedLanguages = dataObj.split(",");
                }

                if (mCallback != null) {
                    mCallback.onCallback(mSupportedLanguages);
                }
            }

            @Override
            public void onFail(Response response) {
                // On failure the list and preferences stay as they were, and the callback is not
                // called.
                LogUtils.w(TAG, "Failed to load the supported languages!", response.getResponseMessage());
            }
        });
    }

}
