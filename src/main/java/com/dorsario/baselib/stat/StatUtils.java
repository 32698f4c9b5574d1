/*
 * A static alias of Analytics.onEvent: it passes the context, event id and label unchanged.
 */
package com.dorsario.baselib.stat;

import android.content.Context;

import com.dorsario.baselib.analytics.Analytics;

/**
 * Records a usage event; see Analytics.onEvent.
 */
public final class StatUtils {
    private StatUtils() {
    }

    public static void onEvent(Context context, String eventId, String label) {
        Analytics.onEvent(context, eventId, label);
    }
}
