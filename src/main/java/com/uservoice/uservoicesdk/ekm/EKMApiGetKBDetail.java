/*
 * Parses a single knowledge-base article response: handleResponseJSONData reads the object under
 * the DATA key and has KBFields fill an Article from it, returning null when the input is null or
 * DATA is missing or not an object.
 */
package com.uservoice.uservoicesdk.ekm;

import android.content.Context;

import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get the details of one certain knowledge base
 */
public class EKMApiGetKBDetail extends BaseEKMApi<Article> {

    private static final String TAG = "EKMApiGetKBDetail";

    public EKMApiGetKBDetail(Context context, String apiURL, QueryParameters queryParams,
                             EKMApiCallback<Article> callback){
        super(context, apiURL, queryParams, callback);
    }

    @Override
    Article handleResponseJSONData(JSONObject jsonObj) {

        Article iData = null;

        if (jsonObj != null) {
            try {
                // Get the details of the knowledge base.
                JSONObject iJsonKB = jsonObj.getJSONObject(KBFields.DATA);
                // With null as the target, KBFields builds a new Article, and any field it cannot
                // read is left unset.
                iData = KBFields.extractArticleFields(iJsonKB, null);
            } catch (JSONException ex){
                LogUtils.e(TAG, "JSONException", ex);
            }
        }

        return iData;
    }

}
