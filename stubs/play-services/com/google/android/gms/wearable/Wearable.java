/*
 * Stand-in for Google Play Services (not the real library): README, "Stand-ins".
 */
package com.google.android.gms.wearable;

public class Wearable {
    public static final Object API = new Object();

    public static final DataApi DataApi = WatchPeer.HUB;
    public static final MessageApi MessageApi = WatchPeer.HUB;
    public static final NodeApi NodeApi = WatchPeer.HUB;
}
