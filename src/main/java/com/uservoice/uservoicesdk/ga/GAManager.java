/*
 * Sends analytics events through one Google Analytics tracker shared by every constant. Each
 * constant supplies the event category, and crossSearch and catalogSearch choose the action and
 * pass the query as the label.
 */
package com.uservoice.uservoicesdk.ga;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/** The portal's analytics events, sent through Google Analytics. */
public enum GAManager {
    SEARCH("Search");

    private static final String TRACKING_ID = "UA-00000000-1";
    private static Tracker sTracker;

    private final String mCategory;

    GAManager(String category) {
        mCategory = category;
    }

    /** A search over every catalog. */
    public void crossSearch(Context context, String query) {
        send(context, "Cross", query);
    }

    /** A search in the app's own catalog. */
    public void catalogSearch(Context context, String appCatalog, String query) {
        // The catalog name becomes the action: the query wifi in a catalog named Apps sends
        // category Search, action Apps, label wifi.
        send(context, appCatalog, query);
    }

    private void send(Context context, String action, String label) {
        synchronized (GAManager.class) {
            // Created on the first send under the class lock, so the context matters only on that
            // first call.
            if (sTracker == null) {
                sTracker = GoogleAnalytics.getInstance(context).newTracker(TRACKING_ID);
            }
        }
        sTracker.send(new HitBuilders.EventBuilder().setCategory(mCategory).setAction(action)
                .setLabel(label).build());
    }
}
