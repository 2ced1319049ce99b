/*
 * Turns the supported-languages response into one comma-separated string: handleResponseJSONData
 * reads the DATA object, gets its LanguageCode array through KBFields and joins the codes with
 * commas. Any failure leaves the empty-string default, so the result is never null.
 */
package com.uservoice.uservoicesdk.ekm;

import android.content.Context;
import android.text.TextUtils;

import com.uservoice.uservoicesdk.util.LogUtils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get supported languages in EKM DB
 */

public class EKMApiGetLanguages extends BaseEKMApi<String> {

    private static final String TAG = EKMApiGetLanguages.class.getSimpleName();

    public EKMApiGetLanguages(Context context, String apiURL, QueryParameters queryParams,
                              EKMApiCallback<String> callback){
        super(context, apiURL, queryParams, callback);
    }

    @Override
    String handleResponseJSONData(JSONObject jsonObj) {
        String languages = "";

        if (jsonObj != null) {
            try {
                JSONObject iJsonLanguages = jsonObj.getJSONObject(KBFields.DATA);
                // KBFields returns an empty array for a missing or empty LanguageCode array, and
                // that joins to an empty string.
                String[] languageCodes = KBFields.extractSupportedLanguages(iJsonLanguages);
                if (languageCodes == null) {
                    LogUtils.w(TAG, "Invalide languages data!");
                } else {
                    LogUtils.d(TAG, "Language codes:", Arrays.toString(languageCodes));
                    // For the codes en-us and zh-tw this yields "en-us,zh-tw", the form
                    // SupportedLanguages later splits on commas.
                    languages = TextUtils.join(",", languageCodes);
                }
            } catch (JSONException ex){
                LogUtils.e(TAG, "JSONException", ex);
            }
        }

        return languages;
    }

}
