package com.uservoice.uservoicesdk.babayaga;

import com.uservoice.uservoicesdk.util.LogUtils;

/** Usage events of the portal. They are logged; nothing is sent. */
public class Babayaga {
    private static final String TAG = "Babayaga";

    public enum Event {
        SUBMIT_TICKET
    }

    public static void track(Event event) {
        LogUtils.d(TAG, "track", event);
    }
}
