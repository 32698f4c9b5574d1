/*
 * Funnels every tracking call into record. record drops calls without a context or event id, adds
 * the current page name as the "page" attribute, optionally logs the event, and passes it to
 * TSLAnalyticsManager. onResume and onPause set and clear that shared page name, and onPause also
 * flushes the manager. trackPage pairs two calls per page through openPages to time how long the
 * page was shown.
 */
package com.dorsario.baselib.analytics;

import android.content.Context;
import android.util.Log;

import com.dorsario.baselib.reporter.EventNames;
import com.dorsario.baselib.reporter.TSLAnalyticsManager;
import com.dorsario.baselib.reporter.TSLAnalyticsManager.AnalyticsManagerOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's usage statistics. Every call is recorded locally through TSLAnalyticsManager, which
 * uploads the events in batches to the app's own server; there is no third-party analytics
 * service. An event is an id (e.g. "Click_Pass") and a label (e.g. "扫一扫"); while an activity is
 * resumed its name goes along as the "page" attribute.
 */
public final class Analytics {
    private static final String TAG = "Analytics";
    /**
     * Both fields are volatile, so a write on one thread is seen by record on another. record
     * copies currentPage into a local once, so a concurrent onPause cannot clear it mid-call.
     */
    private static volatile boolean debug;
    private static volatile String currentPage;
    /** Pages passed to trackPage that are open, with the time they were opened. */
    private static final Map<String, Long> openPages = new HashMap<>();

    private Analytics() {
    }

    /**
     * With debug on, each recorded event is also written to the log.
     */
    public static void init(Context context, boolean debugMode) {
        debug = debugMode;
        // Only creates the manager's instance early; the returned instance is not kept.
        TSLAnalyticsManager.getInstance(context);
    }

    /**
     * onEvent, trackEvent and logEvent all record the same way with no extra attributes; they
     * differ only in name.
     */
    public static void onEvent(Context context, String eventId, String label) {
        record(context, eventId, label, null);
    }

    public static void trackEvent(Context context, String eventId, String label) {
        record(context, eventId, label, null);
    }

    public static void logEvent(Context context, String eventId, String label) {
        record(context, eventId, label, null);
    }

    /**
     * A click with no label.
     */
    public static void trackClick(Context context, String eventId) {
        record(context, eventId, null, null);
    }

    /**
     * Called with the same arguments when a page shows and when it hides: the first call records
     * Enter_Page, the second Leave_Page with the time spent in "duration" (ms). extras go along as
     * attributes.
     */
    public static void trackPage(Context context, String pageName, Map<String, String> extras) {
        if (context == null || pageName == null) {
            return;
        }
        Map<String, String> attributes = new HashMap<>();
        if (extras != null) {
            attributes.putAll(extras);
        }
        // Put after extras, so a "page" key in extras is overwritten by pageName; record then
        // keeps it rather than adding currentPage.
        attributes.put("page", pageName);
        String event;
        // Remove-then-put under the lock makes the open/close toggle atomic. For a page shown at
        // 10000 ms and hidden at 13500 ms, the first call stores 10000, and the second removes it
        // and sends duration "3500". A third call starts a new Enter_Page.
        synchronized (openPages) {
            Long openedAt = openPages.remove(pageName);
            if (openedAt == null) {
                openPages.put(pageName, System.currentTimeMillis());
                event = EventNames.enterPage;
            } else {
                attributes.put("duration", String.valueOf(System.currentTimeMillis() - openedAt));
                event = EventNames.leavePage;
            }
        }
        record(context, event, pageName, attributes);
    }

    /**
     * The activity's name becomes the page attribute of the events that follow.
     */
    public static void onResume(Context context) {
        currentPage = context.getClass().getSimpleName();
    }

    /**
     * Ends the page attribute and sends what has been recorded while the activity was in front.
     */
    public static void onPause(Context context) {
        currentPage = null;
        TSLAnalyticsManager.getInstance(context).flush();
    }

    private static void record(Context context, String eventId, String label, Map<String, String> attributes) {
        if (context == null || eventId == null) {
            return;
        }
        String page = currentPage;
        if (page != null) {
            if (attributes == null) {
                attributes = new HashMap<>();
            }
            // An explicit "page" attribute, such as the one trackPage sets, wins over the resumed
            // activity's name.
            if (!attributes.containsKey("page")) {
                attributes.put("page", page);
            }
        }
        if (debug) {
            Log.d(TAG, eventId + " / " + label + " " + attributes);
        }
        TSLAnalyticsManager.getInstance(context)
                .onEvent(eventId, label, attributes, AnalyticsManagerOptions.AnalyticsManagerNormal);
    }
}
