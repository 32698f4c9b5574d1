// Stand-in for the calrovia BLE bracelet SDK (a vendor SDK, not served by any registry):
// log.LogSaver, which appends the SDK's log lines to a file per day in the log directory given at
// set-up, on a single background thread.
package com.calrovia.ble.log;

import com.calrovia.ble.core.log.event.EventType;
import com.calrovia.ble.core.log.event.LogCallback;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LogSaver {
    private static final LogSaver INSTANCE = new LogSaver();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Set<EventType> enabledEvents = EnumSet.allOf(EventType.class);
    private volatile File directory;
    private volatile String prefix = "ble";

    private LogSaver() {
    }

    public static LogSaver getInstance() {
        return INSTANCE;
    }

    /** Where log files go; their names start with user_app, e.g. sky_test_20261214.log. */
    public void setDirectory(String path, String user, String app) {
        directory = path == null ? null : new File(path);
        prefix = user + "_" + app;
    }

    public boolean isEventEnabled(EventType eventType) {
        return eventType == null || enabledEvents.contains(eventType);
    }

    /** Appends one line; nothing is saved before a directory is set. */
    public void save(final String macAddress, final EventType eventType, final boolean success, final String message,
                     final String type) {
        final File dir = directory;
        if (dir == null || !isEventEnabled(eventType)) {
            return;
        }
        final Date now = new Date();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now) + " | " + macAddress
                        + " | " + eventType + " | " + (success ? "ok" : "fail") + " | " + type + " | " + message + "\n";
                try {
                    if (!dir.exists() && !dir.mkdirs()) {
                        return;
                    }
                    Writer writer = new FileWriter(fileFor(dir, now), true);
                    try {
                        writer.write(line);
                    } finally {
                        writer.close();
                    }
                } catch (IOException ignored) {
                    // Logging must never break the SDK.
                }
            }
        });
    }

    /** Hands today's log file to the callback once the lines queued before it are written. */
    void deliver(final String tag, final LogCallback callback) {
        final File dir = directory;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File file = dir == null ? null : fileFor(dir, new Date());
                callback.onLogFile(tag, file != null && file.exists() ? file : null);
            }
        });
    }

    /** For a kind of event that is not logged: there is no file to hand over. */
    void discard(String tag, LogCallback callback) {
        callback.onLogFile(tag, null);
    }

    private File fileFor(File dir, Date day) {
        return new File(dir, prefix + "_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(day) + ".log");
    }
}
