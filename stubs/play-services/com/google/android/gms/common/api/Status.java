/*
 * Stand-in for Google Play Services (not the real library): README, "Stand-ins".
 */
package com.google.android.gms.common.api;

/** Outcome of a call: success, or the reason it failed. */
public class Status {
    public static final Status SUCCESS = new Status(0, "SUCCESS");
    public static final Status NOT_CONNECTED = new Status(17, "API_NOT_CONNECTED");
    public static final Status NO_PEER = new Status(4000, "TARGET_NODE_NOT_CONNECTED");

    private final int mCode;
    private final String mMessage;

    public Status(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mCode == 0;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + mMessage + "}";
    }
}
