/*
 * Stand-in for Google Play Services (not the real library): README, "Stand-ins".
 */
package com.google.android.gms.wearable;

public interface MessageEvent {
    int getRequestId();

    String getPath();

    /** The payload; an empty array when none was sent. */
    byte[] getData();
}
