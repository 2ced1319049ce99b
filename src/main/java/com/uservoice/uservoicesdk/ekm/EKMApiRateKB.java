package com.uservoice.uservoicesdk.ekm;

import android.content.Context;

import com.uservoice.uservoicesdk.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Submit the rate for a specified knowledge base.
 */

public class EKMApiRateKB extends BaseEKMApi<Boolean> {

    // ---------------------------- constants -------------------------------------------------------

    private static final String TAG = "EKMApiRateKB";

    /**
     * Compared without regard to case, so "success" or "SUCCESS" also count.
     */
    private static final String RATE_RESULT_SUCCESS = "Success";

    // ---------------------------- constructors ----------------------------------------------------

    public EKMApiRateKB(Context context, String apiURL, QueryParameters queryParams,
                        EKMApiCallback<Boolean> callback) {
        super(context, apiURL, queryParams, callback);
    }

    // ---------------------------- methods ---------------------------------------------------------

    /**
     * Reads the rating result from the "DATA" field of the response.
     *
     * @param jsonObj the input json object
     * @return true if the rating succeeded, false otherwise, or null on failure
     */
    @Override
    Boolean handleResponseJSONData(JSONObject jsonObj) {

        // Stays null when the response is null or DATA is missing. Any other DATA value is a
        // definite false, so callers must handle three states.
        Boolean iData = null;

        if (jsonObj != null) {
            try {
               String iDataTemp = jsonObj.getString(KBFields.DATA);
                if (RATE_RESULT_SUCCESS.equalsIgnoreCase(iDataTemp)) {
                    iData = Boolean.valueOf(true);
                } else {
                    iData = Boolean.valueOf(false);
                }
            } catch (JSONException ex) {
                LogUtils.e(TAG, "JSONException", ex);
            }
        }

        return iData;
    }

}
