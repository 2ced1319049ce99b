/*
 * Stand-in for Google Play Services (not the real library): README, "Stand-ins".
 */
package com.google.android.gms.wearable;

public interface Node {
    String getId();

    String getDisplayName();
}
