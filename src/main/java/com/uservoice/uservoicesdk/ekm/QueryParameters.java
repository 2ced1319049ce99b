package com.uservoice.uservoicesdk.ekm;

import com.uservoice.uservoicesdk.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Query parameters as a key/value map. Only keys registered through addParameter can later be
 * changed with setParameter.
 */
public class QueryParameters {

    private static final String TAG = "QueryParameters";

    public static final String SERIAL_NUMBER = "SN";

    // parameters for listing KB
    public static final String APP_ID = "AppID";
    public static final String APP_PASSWORD = "AppPassword";
    public static final String PAGE = "Page";
    public static final String PER_PAGE = "Per_Page";
    public static final String APP_CATALOG = "App_Catalog";
    public static final String QUERY = "Query";
    public static final String START_DATE = "StartDate";
    public static final String END_DATE = "EndDate";
    public static final String MEMBER_ID = "Member_Id";
    public static final String DEVICE_BRAND= "Device_Brand";
    public static final String DEVICE_MODEL= "Device_Model";
    public static final String SORT = "Sort";
    public static final String STATUS = "Status";
    public static final String FIELD = "Field";
    public static final String LANGUAGE = "Language";
    public static final String COUNTRY = "Country";
    public static final String SCORE = "Score";
    public static final String DISPLAY = "Display";
    public static final String KB_NO = "KB_NO";

    public static final String ARTICLES_SORT_NEWEST = "newest";
    public static final String ARTICLES_SORT_OLDEST = "oldest";
    public static final String ARTICLES_SORT_PRIORITY = "priority";

    public static final String ARTICLE_FIELDS_KB_NO = "2";

    public static final String ARTICLE_FIELDS_BASIC = "2,3,9,10";
    public static final String ARTICLE_FIELDS_STANDARD = "2,3,4,5,7,9,10,17";
    public static final String ARTICLE_FIELDS_ADVANCED = "2,3,4,5,7,9,10,14,15,16,17";

    public static final String ARTICLE_STATUS_QUERY_PUBLISHED = "published";
    public static final String ARTICLE_STATUS_QUERY_UNPUBLISHED = "unpublished";
    public static final String ARTICLE_STATUS_QUERY_ALL = "all";

    public static final String DISPLAY_NEWS = "News";
    public static final String DISPLAY_TOPFAQ = "TopFAQ";
    public static final String DISPLAY_ALL = "All";

    public static final String ARTICLE_CATALOGS_ALL = "";

    public static final String ARTICLE_CATALOG_CSC_PREFIX = "CSC-";
    public static final String ARTICLE_CATALOG_ZENUI_PREFIX = "ZenUI-";


    Map<String, Object> mParameters;

    /**
     * Seeds APP_ID and APP_PASSWORD. Unless addParameter registers more, these are the only keys
     * setParameter accepts.
     */
    QueryParameters() {
        mParameters = new HashMap<>();
        // Add the default parameters
        addParameter(APP_ID, "YOUR_APP_ID");
        addParameter(APP_PASSWORD, "YOUR_APP_PASSWORD");
    }

    /**
     *  The overwrite of toString() method of the Object class.
     *
     * @return the string result for the API of listing knowledge base
     */
    @Override
    public String toString() {

        // Builds "key=value&key=value" from the non-null entries. Values go in as their toString()
        // text, form-encoded, and the order follows HashMap iteration, not insertion.
        StringBuilder iSb;
        iSb = new StringBuilder();

        // This is used for appending the parameter with & before it.
        boolean iFirstDone = false;

        Iterator iIt = mParameters.entrySet().iterator();
        while (iIt.hasNext()) {
            Map.Entry iPair = (Map.Entry) iIt.next();
            // Null marks a cleared parameter; it is left out entirely rather than sent as "key=".
            if (iPair.getValue() != null) {
                if (iFirstDone) {
                    iSb.append("&");
                }
                iSb.append(iPair.getKey().toString());
                iSb.append("=");
                try {
                    iSb.append(URLEncoder.encode(iPair.getValue().toString(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e); // UTF-8 is always there
                }
                iFirstDone = true;

            } // end if record key-value pair is valid

        } // end while read all parameters
        return iSb.toString();

    }

    /**
     * Set up the knowledge base parameters which user want to use separately
     *
     * @param tParameters the parameters to set; entries with null values are skipped
     */
    public void setParameters(Map<String,Object> tParameters){
        // A null map is ignored and null values are skipped, so this cannot clear a parameter with
        // null. An empty string value does clear it through setParameter.
        if (tParameters != null){
            Iterator iIt = tParameters.entrySet().iterator();
            while (iIt.hasNext()) {
                Map.Entry iPair = (Map.Entry) iIt.next();
                if (iPair.getValue() != null) {
                    setParameter(iPair.getKey().toString(), iPair.getValue());
                }
            }
        }
    }

    /**
     * Add the parameter with default value
     *
     * @param key The key of the new added item in the map.
     * @param value The value of the new added item in the map.
     */
    void addParameter(String key, Object value) {
        // Empty values are stored as null, so they drop out of toString while the key stays
        // registered.
        if (value == null || value.toString().isEmpty()) {
            mParameters.put(key, null);
        }
        else {
            mParameters.put(key, value);
        }
    }

    public void setParameter(String key, Object value) {
        // Unknown keys are only logged and otherwise dropped.
        if (mParameters.containsKey(key) == false) {
            LogUtils.w(TAG, "Unable to set key", key);
        }
        else {
            if (value == null || value.toString().isEmpty()) {
                mParameters.put(key, null);
            }
            else {
                mParameters.put(key, value);
            }
        }
    }

    public Object getParameter(String key) {
        return mParameters.get(key);
    }

    /**
     * Returns the live map, not a copy. Changes made through it skip the key check and the
     * empty-to-null rule.
     */
    public Map<String, Object> getCurrentParameters(){
        return mParameters;
    }

    private void setParametersMap(Map tMap){
        mParameters = tMap;
    }

    /**
     * Builds a new instance of the runtime class, then replaces its default map with a shallow
     * copy, so values are shared. Returns null if reflective construction fails.
     */
    @Override
    public Object clone(){
        Class cloneType = this.getClass();
        Object iEKMQueryObject = null;
        try {
            iEKMQueryObject = cloneType.newInstance();

            // Assumes mParameters is a HashMap; a failed cast is caught and also yields null.
            Map<String, Object> iNewMap = (Map<String, Object>) ((HashMap)mParameters).clone();

            ((QueryParameters) iEKMQueryObject).setParametersMap(iNewMap);

        }catch(Exception e){
            iEKMQueryObject = null;
        }

        return iEKMQueryObject;
    }

}
