/*
 * Parses a keyword-list response into a String array: handleResponseJSONData reads the DATA array
 * and copies its entries in order, so a DATA of two strings yields a two-element array. A null
 * input or a JSONException gives null, while an empty DATA array gives an empty array, so callers
 * can tell a failure from having no keywords.
 */
package com.uservoice.uservoicesdk.ekm;

import android.content.Context;

import com.uservoice.uservoicesdk.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get the keyword list by criteria.
 */
public class EKMApiGetKeywords extends BaseEKMApi<String[]> {

    // ---------------------------- constants -------------------------------------------------------

    private static final String TAG = EKMApiGetKeywords.class.getSimpleName();

    // ---------------------------- Public Constructors ---------------------------------------------

    public EKMApiGetKeywords(Context context, String apiURL, QueryParameters queryParams,
                             EKMApiCallback<String[]> callback){
        super(context, apiURL, queryParams, callback);
    }

    // ---------------------------- Private Functions -----------------------------------------------

    @Override
    String[] handleResponseJSONData(JSONObject jsonObj){

        String[] iData = null;

        if (jsonObj == null) {
            iData = null;
        } else {
            try {
                JSONArray iJsonKeywords = jsonObj.getJSONArray(KBFields.DATA);

                if (iJsonKeywords.length() <= 0) {
                    // Return empty array.
                    iData =  new String[0];
                }

                // The length comes from the JSON array, so the result has exactly one slot per
                // DATA entry and no empty tail.
                iData = new String[iJsonKeywords.length()];
                for (int i=0; i<iJsonKeywords.length(); i++) {
                    String iKeywords = iJsonKeywords.getString(i);
                    iData[i] = iKeywords;
                }

            } catch (JSONException ex){
                // Any partly filled array is dropped here, so the caller only ever sees a complete
                // array or null.
                LogUtils.e(TAG, "JSONException", ex);
                iData = null;
            }
        }

       return iData;
    }

}
