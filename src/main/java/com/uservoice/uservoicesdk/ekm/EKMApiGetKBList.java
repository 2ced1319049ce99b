package com.uservoice.uservoicesdk.ekm;

import android.content.Context;

import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.ListArticles;
import com.uservoice.uservoicesdk.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get the list of knowledge base articles by criteria
 */

public class EKMApiGetKBList extends BaseEKMApi<ListArticles> {

    // ---------------------------- constants -------------------------------------------------------

    private static final String TAG = "EKMApiGetKBList";

    // ---------------------------- constructors ----------------------------------------------------

    public EKMApiGetKBList(Context context, String apiURL, QueryParameters queryParams,
                           EKMApiCallback<ListArticles> callback) {
        super(context, apiURL, queryParams, callback);
    }

    // ---------------------------- methods ---------------------------------------------------------

    /**
     * Parses the "DATA" array of the response into a list of articles.
     *
     * @param jsonObj the input json object
     * @return The parsed data as a ListArticles object, or null on failure
     */
    @Override
    ListArticles handleResponseJSONData(JSONObject jsonObj) {
        // Stays null unless the whole DATA array parses. One entry that is not a JSON object
        // discards the list built so far, so no partial result is returned.
        ListArticles iData = null;

        if (jsonObj != null) {
            try {
                // Get the list of data array of knowledge base object.
                JSONArray iJsonKBs = jsonObj.getJSONArray(KBFields.DATA);
                List<Article> iArticles = new ArrayList<>();

                // Articles keep the server's order. An empty DATA array yields a ListArticles with
                // an empty list, not null.
                for (int i = 0; i < iJsonKBs.length(); i++) {
                    JSONObject iJsonKB = iJsonKBs.getJSONObject(i);
                    // Missing fields inside an entry are skipped by extractArticleFields, so a
                    // single entry only fails here when it is not an object.
                    Article iArticle = KBFields.extractArticleFields(iJsonKB, null);
                    iArticles.add(iArticle);
                }

                iData = new ListArticles();
                iData.setArticles(iArticles);
            } catch (JSONException ex) {
                LogUtils.e(TAG, "JSONException", ex);
            }
        }

        return iData;
    }

}
