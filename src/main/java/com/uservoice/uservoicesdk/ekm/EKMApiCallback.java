/*
 * Base for receivers of EKM API results: a task calls onSuccess with the parsed object or onFail
 * with a Response holding a code and message. Response is an inner class, so it is created through
 * a callback instance, as BaseEKMApi does with mCallback.new Response().
 */
package com.uservoice.uservoicesdk.ekm;

/**
 * Provide callback interface. Implement the callback to do the UI widget update and pass it to an EKM API task.
 * @param <T>
 */
public abstract class EKMApiCallback<T> {

    public abstract void onSuccess(T object);

    /**
     * The default drops the cache flag, so cached and fresh results arrive alike unless a subclass
     * overrides this.
     */
    public void onSuccess(T object, boolean isCacheCallback) {
        onSuccess(object);
    }

    public abstract void onFail(Response response);

    public class Response {

        public static final int NA_RESPONSE_CODE = 0;
        public static final String NA_RESPONSE_MESSAGE = "";

        /**
         * Local failure codes 1 to 4 sit below every HTTP status, so they never clash with the
         * status codes stored in the same field.
         */
        public static final int HTTP_CONNECTION_ERROR_RESPONSE_CODE= 1;
        public static final String HTTP_CONNECTION_ERROR_RESPONSE_MESSAGE = "HTTP connection failed!";

        public static final int MALFORMED_URL_RESPONSE_CODE = 2;
        public static final String MALFORMED_URL_RESPONSE_MESSAGE = "Malformed URL!";

        public static final int PARSE_JSON_ERROR_RESPONSE_CODE = 3;
        public static final String PARSE_JSON_ERROR_RESPONSE_MESSAGE = "Parse JSON error!";

        public static final int INVALID_JSON_DATA_RESPONSE_CODE = 4;
        public static final String INVALID_JSON_DATA_RESPONSE_MESSAGE = "Invalid JSON data!";

        private int mResponseCode;
        private String mResponseMessage;


        public Response() {
            // Starts as code 0 with an empty message until a setter fills them in.
            mResponseCode = NA_RESPONSE_CODE;
            mResponseMessage = NA_RESPONSE_MESSAGE;
        }

        public Response(int responseCode, String responseMessage) {
            mResponseCode = responseCode;
            mResponseMessage = responseMessage;
        }

        public void setResponseCode(int responseCode) {
            mResponseCode = responseCode;
        }

        public int getResponseCode() {
            return mResponseCode;
        }

        public void setResponseMessage(String responseMessage) {
            mResponseMessage = responseMessage;
        }

        public String getResponseMessage() {
            return mResponseMessage;
        }
    }
}
