package com.dorsario.baselib.tracking;

import android.content.Context;

import com.dorsario.baselib.analytics.Analytics;

/**
 * Records a usage event; see Analytics.onEvent.
 */
public final class EventTracker {
    private EventTracker() {
    }

    public static void track(Context context, String eventId, String label) {
        Analytics.onEvent(context, eventId, label);
    }
}
