package com.uservoice.uservoicesdk.ekm;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.cache.EKMCacheManager;
import com.uservoice.uservoicesdk.util.LogUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base utility class for calling EKM API. It also provides caching if needed.
 * Note: The connection work runs in a worker thread; the callbacks are fired in the UI thread.
 * @param <T> The type of object this API should return.
 */
public abstract class BaseEKMApi<T> extends AsyncTask<Boolean, T, Boolean> {

    private static final String TAG = "BaseEKMApi";

    private static final int TIMEOUT_URL_CONNECTION_MILLISECONDS = 15*1000;// 15 seconds
    private static final int TIMEOUT_URL_READ_MILLISECONDS = 20*1000;// 20 seconds

    Context mContext;
    String mApiURL;
    QueryParameters mQueryParameters;
    EKMApiCallback<T> mCallback;
    EKMApiCallback<T>.Response mApiCallbackResponse;
    JSONObject mJsonObject = null;
    String mJsonString = null;

    /**
     * This constructor shall be called by child.
     * @param context
     * @param apiURL
     * @param queryParameters
     * @param callback
     */
    public BaseEKMApi(Context context, String apiURL, QueryParameters queryParameters, EKMApiCallback<T> callback) {
        mContext = context;
        mApiURL = apiURL;
        mQueryParameters = queryParameters;
        mCallback = callback;
        // Response is an inner class of the callback, so it needs a callback instance. A null
        // callback throws here.
        mApiCallbackResponse = mCallback.new Response();
    }

    /**
     * Call API. Pass input URL to get JSON data.
     * 1) If allow use cache, fire cache callback if have cache.<br>
     * 2) Connection to the input URL and  store data into memory.<br>
     * 3) Get JSON data and call handler to convert to object return.<br>
     * 4) Fire success callback or error callback.<br>
     */
    public void invoke(boolean allowCache) {
        // An AsyncTask executes only once. Calling invoke a second time on the same instance
        // throws IllegalStateException.
        if (allowCache) {
            this.execute(true);
        } else {
            this.execute(false);
        }
    }

    public void invoke() {
        invoke(true);
    }

    /**
     * The key has the form "<url>?<parameters>", the same form used when saving in onPostExecute.
     * The two must stay identical or saved entries are never found.
     */
    private void getCache() {

        // Try to get cached response
        String key = new StringBuilder(mApiURL.toString()).append("?").append(mQueryParameters.toString()).toString();
        String cache = EKMCacheManager.get(mContext, key);
        if (cache != null) {
            try {
                // Handle JSON data.
                JSONObject jsonObject = new JSONObject(cache);
                // This runs on the worker thread, while the fresh result is converted on the UI
                // thread. Implementations must handle both threads.
                T response = handleResponseJSONData(jsonObject);
                if (response != null && mCallback != null){
                    LogUtils.d(TAG, "Cache callback!");
                    //code will jump to   worker's onProgressUpdate
                    publishProgress(response);
                }
            } catch (JSONException e) {
                LogUtils.w(TAG, "Exception while parsing output", e);
            }
        }
    }

    /**
     * Do in background connection work.
     */
    @Override
    protected Boolean doInBackground(Boolean... params) {
        // params[0] is the allowCache flag passed by invoke.
        if (params[0]) {
            getCache();
        }

        // Clearing these ensures that a failure leaves nothing for onPostExecute to treat as data.
        mJsonObject = null;
        mJsonString = null;

        URL url;
        try {
            url = new URL(mApiURL);
        } catch (MalformedURLException e) {
            LogUtils.w(TAG, "MalformedURLException", e);
            mApiCallbackResponse.setResponseCode(EKMApiCallback.Response.MALFORMED_URL_RESPONSE_CODE);
            mApiCallbackResponse.setResponseMessage(EKMApiCallback.Response.MALFORMED_URL_RESPONSE_MESSAGE);
            return false;
        }

        String urlParameters = mQueryParameters.toString();
        // Content-Length must count UTF-8 bytes, not characters. For example "é" is one char but
        // two bytes.
        byte[] postData = urlParameters.getBytes(Charset.forName("UTF-8"));
        int postDataLength = postData.length;

        // Measure for communication time.
        long startTime = System.currentTimeMillis();
        long endTime = startTime;
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(TIMEOUT_URL_CONNECTION_MILLISECONDS);
            urlConnection.setReadTimeout(TIMEOUT_URL_READ_MILLISECONDS);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            // Redirects are not followed, so a 3xx status takes the non-200 failure path.
            urlConnection.setInstanceFollowRedirects(false);

            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("charset", "utf-8");
            urlConnection.setRequestProperty("Content-Length", Integer.toString(postDataLength));
            urlConnection.setUseCaches(false);

            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.write(postData);
            wr.close();

            // The HTTP status is stored in the same field as the SDK's own codes 1 to 4.
            int stastusCode = urlConnection.getResponseCode();
            mApiCallbackResponse.setResponseCode(stastusCode);

            if (stastusCode != HttpURLConnection.HTTP_OK) {
                LogUtils.w(TAG, "Error HTTP response!");
                endTime = System.currentTimeMillis();
                LogUtils.d(TAG, "Connection took " + (endTime- startTime) + "ms!");
                mApiCallbackResponse.setResponseMessage(urlConnection.getResponseMessage());
                urlConnection.disconnect();
                return false;
            } else {
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                StringBuilder sb = new StringBuilder();
                for (int i = reader.read(); i != -1; i = reader.read()) {
                    sb.append((char) i);
                }
                reader.close();

                mJsonString = sb.toString();
                mJsonObject = new JSONObject(sb.toString());

                endTime = System.currentTimeMillis();
                // Timing is logged only for calls over 10 s, or always in develop mode.
                if (endTime - startTime > 10000 || UserVoice.isDevelopModeEnabled()) {
                   LogUtils.d(TAG, "Connection took " + (endTime- startTime) + "ms!");
                }
            }
        } catch (IOException e) {
            LogUtils.w(TAG, "Exception while connecting server", e);
            endTime = System.currentTimeMillis();
            LogUtils.d(TAG, "Connection took " + (endTime- startTime) + "ms!");
            // Every failure path fills mApiCallbackResponse, which onPostExecute hands to onFail.
            mApiCallbackResponse.setResponseCode(EKMApiCallback.Response.HTTP_CONNECTION_ERROR_RESPONSE_CODE);
            mApiCallbackResponse.setResponseMessage(EKMApiCallback.Response.HTTP_CONNECTION_ERROR_RESPONSE_MESSAGE);
            return false;
        } catch (JSONException e) {
            LogUtils.w(TAG, "Exception while parsing output", e);
            mApiCallbackResponse.setResponseCode(EKMApiCallback.Response.PARSE_JSON_ERROR_RESPONSE_CODE);
            mApiCallbackResponse.setResponseMessage(EKMApiCallback.Response.PARSE_JSON_ERROR_RESPONSE_MESSAGE);
            return false;
        }

        return true;
    }

    /**
     * Fire data callback in UI thread and return the converted object.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        LogUtils.v(TAG, "Data callback, success:", result);
        // True here means only that the server returned HTTP 200 with parseable JSON. A null from
        // handleResponseJSONData still becomes an INVALID_JSON_DATA failure.
        if (result) {
            // Pretty JSON data.
            if (UserVoice.isDevelopModeEnabled() && mJsonString != null) {
                Gson gson = new GsonBuilder().serializeNulls()
                        .setPrettyPrinting().create();
                JsonParser jp = new JsonParser();
                JsonElement je = jp.parse(mJsonString);
                String prettyJsonString = gson.toJson(je);
                LogUtils.v(TAG, prettyJsonString);
            }

            // Handle JSON data.
            if (mJsonObject != null) {
                T response = handleResponseJSONData(mJsonObject);
                if (response != null) {
                    mCallback.onSuccess(response);
                    // Store cache
                    String key = new StringBuilder(mApiURL.toString()).append("?").append(mQueryParameters.toString()).toString();
                    // The cache is saved only after a non-null conversion and after onSuccess. The
                    // raw string is stored and is converted again on the next cache read.
                    EKMCacheManager.saveCache(mContext, key, mJsonString);
                } else {
                    mApiCallbackResponse.setResponseCode(EKMApiCallback.Response.INVALID_JSON_DATA_RESPONSE_CODE);
                    mApiCallbackResponse.setResponseMessage(EKMApiCallback.Response.INVALID_JSON_DATA_RESPONSE_MESSAGE);
                    mCallback.onFail(mApiCallbackResponse);
                }
            } else {
                mApiCallbackResponse.setResponseCode(EKMApiCallback.Response.INVALID_JSON_DATA_RESPONSE_CODE);
                mApiCallbackResponse.setResponseMessage(EKMApiCallback.Response.INVALID_JSON_DATA_RESPONSE_MESSAGE);
                mCallback.onFail(mApiCallbackResponse);
            }
        } else {
            LogUtils.w(TAG, "Error!", "Getting response failed!");
            mCallback.onFail(mApiCallbackResponse);
        }
        super.onPostExecute(result);
    }

    /**
     * Fire cache callback in UI thread and return the converted object.
     */
    @Override
    protected void onProgressUpdate(T... values) {
        if (mCallback != null) {
            // The true flag lets interceptors tell the cached result apart from the fresh one.
            mCallback.onSuccess(values[0],true);
        }
        super.onProgressUpdate(values);
    }

    /**
     * Child class needs to implement this function to handler the data.
     * @param jsonObject The JSON object.
     * @return The object, which is the target of child class.
     */
    abstract T handleResponseJSONData(JSONObject jsonObject);

    //-------------- Common utility functions --------------//

    public static String readStream(InputStream in) throws IOException {
        // The bytes are decoded once at the end, so a character split across reads stays whole.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1;) {
            out.write(b, 0, n);
        }
        return out.toString("UTF-8");
    }
}
