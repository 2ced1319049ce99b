/*
 * Stand-in for Google Play Services (not the real library): README, "Stand-ins".
 */
package com.google.android.gms.wearable;

/** Data changes from the watch. The watch side here sends messages only, so none arrive. */
public class DataEventBuffer {
}
