/*
 * A singleton that turns event calls into ReportEvent rows and drains them to the server. onEvent
 * builds the event on the caller's thread, then hands storing and the batch check to one daemon
 * worker thread, so inserts and uploads never overlap and keep call order. uploadPending posts up
 * to BATCH_SIZE rows at a time through the uploader that init sets. It deletes them only when
 * isAccepted approves the answer; any failure leaves them for the next trigger.
 */
package com.dorsario.baselib.reporter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dorsario.baselib.cache.CacheManager;
import com.dorsario.baselib.cache.Query;
import com.dorsario.baselib.location.TerminusLocation;
import com.dorsario.baselib.utils.AppInfoUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Records the app's events in EventStore and uploads them in batches to the app's own server
 * (ReportUploader, /V3/User/Upload). Recording and uploading run on one background thread, in
 * the order of the calls. An event with AnalyticsManagerForce is uploaded at once together with
 * all that are waiting; otherwise uploading starts when BATCH_SIZE events are waiting. Nothing is
 * uploaded before init; events recorded before it wait in the store. Uploaded events are removed
 * only after the server answers with ErrorCode >= 0.
 */
public class TSLAnalyticsManager {
    /** Read by ReportUploader: adds Stetho's interceptor for debugging. */
    public static volatile boolean debugEnabled;

    /**
     * The upload starts on the insert that brings the count to 20, e.g. 19 waiting plus one new. A
     * forced event drains everything in batches of 20, so 45 waiting events go as 20, 20 and 5.
     */
    static final int BATCH_SIZE = 20;
    private static final String TAG = "TSLAnalyticsManager";
    private static volatile TSLAnalyticsManager instance;

    public enum AnalyticsManagerOptions {
        /** Record and wait for a full batch. */
        AnalyticsManagerNormal,
        /** Record and upload now. */
        AnalyticsManagerForce
    }

    private final Context context;
    /**
     * With a single thread, tasks run strictly in submission order, so a flush queued after
     * onEvent finds that event already stored. As a daemon, the thread does not keep the JVM
     * alive.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "tsl-analytics");
            t.setDaemon(true);
            return t;
        }
    });
    /**
     * Null until init. It is volatile because init can run on a thread other than the worker,
     * which reads it once per uploadPending.
     */
    private volatile ReportUploader uploader;

    private TSLAnalyticsManager(Context context) {
        this.context = appContext(context);
    }

    private static Context appContext(Context context) {
        return context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Only the first call's context is used; later calls return the existing instance whatever
     * context they pass.
     */
    public static TSLAnalyticsManager getInstance(Context context) {
        if (instance == null) {
            synchronized (TSLAnalyticsManager.class) {
                if (instance == null) {
                    instance = new TSLAnalyticsManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * @param debug   turns on debugEnabled
     * @param baseUrl the server the events go to
     */
    public void init(boolean debug, String baseUrl) {
        debugEnabled = debug;
        // Events already waiting are not sent here; they go on the next onEvent or flush. A second
        // init replaces the uploader, but a drain already running keeps the one it read.
        uploader = new ReportUploader(baseUrl, context);
    }

    /**
     * Records an event. attributes may be null.
     */
    public void onEvent(String event, Map<String, String> attributes, AnalyticsManagerOptions options) {
        onEvent(event, null, attributes, options);
    }

    /**
     * Records an event with a tag (e.g. the label of the control that was used).
     */
    public void onEvent(String event, String tag, Map<String, String> attributes, AnalyticsManagerOptions options) {
        // The event is built here, not on the worker, so currentTime is the time of the call
        // rather than the time the worker reaches it.
        final ReportEvent reportEvent = buildEvent(event, tag, attributes);
        final boolean force = options == AnalyticsManagerOptions.AnalyticsManagerForce;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                EventStore store = EventStore.getInstance(context);
                store.insert(reportEvent);
                // The count includes rows left by failed uploads, so after a failure every new
                // event retries the upload until fewer than BATCH_SIZE remain.
                if (force || store.getCount() >= BATCH_SIZE) {
                    uploadPending();
                }
            }
        });
    }

    /**
     * Same as onEvent.
     */
    public void trackEvent(String event, Map<String, String> attributes, AnalyticsManagerOptions options) {
        onEvent(event, attributes, options);
    }

    /**
     * Uploads every waiting event, in the background.
     */
    public void flush() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                uploadPending();
            }
        });
    }

    private ReportEvent buildEvent(String event, String tag, Map<String, String> attributes) {
        ReportEvent e = new ReportEvent();
        e.currentTime = System.currentTimeMillis();
        e.event = event;
        e.eventTag = tag;
        e.UserId = AppInfoUtils.getUdid(context);
        // A null or empty map leaves attribute null.
        if (attributes != null && !attributes.isEmpty()) {
            JsonObject json = new JsonObject();
            for (Map.Entry<String, String> entry : attributes.entrySet()) {
                json.addProperty(entry.getKey(), entry.getValue());
            }
            e.attribute = json;
        }
        // The last fix LocationHelper cached, as "lat,lng"; 0,0 when there is none.
        Object cached = new Query<>(CacheManager.getInstance(), TerminusLocation.class.getName()).get();
        if (cached instanceof String) {
            // Example: "31.23, 121.47" gives two parts, which are trimmed to latitude 31.23 and
            // longitude 121.47. A value without exactly one comma leaves both at 0. If only the
            // second part fails to parse, latitude is already set.
            String[] parts = ((String) cached).split(",");
            if (parts.length == 2) {
                try {
                    e.latitude = Double.parseDouble(parts[0].trim());
                    e.longitude = Double.parseDouble(parts[1].trim());
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return e;
    }

    /**
     * Runs on the worker thread. Sends batches, oldest first, until the store is empty or a
     * batch fails.
     */
    void uploadPending() {
        // Read once into a local so the whole drain uses one uploader. Before init this returns at
        // once and every event stays stored.
        ReportUploader up = uploader;
        if (up == null) {
            return;
        }
        EventStore store = EventStore.getInstance(context);
        Gson gson = new Gson();
        while (true) {
            List<ReportEvent> events = store.getRecentEvents(BATCH_SIZE);
            if (events.isEmpty()) {
                return;
            }
            Map<String, String> form = new HashMap<>();
            form.put("Events", gson.toJson(events));
            try {
                String answer = up.post2(form);
                // A refusal or exception stops the loop rather than moving on, so the same oldest
                // events are tried first next time and order is kept.
                if (!isAccepted(answer)) {
                    Log.w(TAG, "events refused: " + answer);
                    return;
                }
            } catch (Exception ex) {
                Log.w(TAG, "upload failed: " + ex);
                return;
            }
            // Reached only after acceptance. If the process dies between post2 and this line, the
            // batch is sent again later.
            store.removeUploaded(events);
        }
    }

    /**
     * Accepts only a JSON object whose ErrorCode reads as an int of 0 or more, e.g.
     * {"ErrorCode":0}. An empty answer, non-JSON text, an array, a missing key or an unreadable
     * value all count as refused.
     */
    static boolean isAccepted(String answer) {
        if (TextUtils.isEmpty(answer)) {
            return false;
        }
        try {
            JsonObject json = new JsonParser().parse(answer).getAsJsonObject();
            return json.has("ErrorCode") && json.get("ErrorCode").getAsInt() >= 0;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
