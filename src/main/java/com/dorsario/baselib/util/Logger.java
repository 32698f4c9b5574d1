/*
 * A static logging front end. d, i and w all go through log, which drops a line below
 * AppContextHolder's level unless debug is on and prints the rest with Log.println. When file
 * logging is on, log also appends the line under a lock so that lines from different threads do
 * not interleave.
 */
package com.dorsario.baselib.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log lines through android.util.Log, filtered by the level set on AppContextHolder (every level
 * passes while debug logging is on). With setLogToFile(true), written lines also go to
 * files/log/app.log, which is started over once it passes 1 MB.
 */
public final class Logger {
    /**
     * The size is checked before each write, so the file can pass 1 MB by one line before it is
     * started over.
     */
    private static final long MAX_FILE_SIZE = 1024 * 1024;
    private static final Object FILE_LOCK = new Object();

    private Logger() {
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    private static void log(int level, String tag, String msg) {
        // Example: with the level at Log.INFO and debug off, d is dropped while i and w pass.
        if (!AppContextHolder.isDebug() && level < AppContextHolder.getLogLevel()) {
            return;
        }
        Log.println(level, tag, String.valueOf(msg));
        if (AppContextHolder.isLogToFile()) {
            writeToFile(level, tag, msg);
        }
    }

    private static void writeToFile(int level, String tag, String msg) {
        Context context = AppContextHolder.getContext();
        if (context == null) {
            return;
        }
        synchronized (FILE_LOCK) {
            File dir = new File(context.getFilesDir(), "log");
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            File file = new File(dir, "app.log");
            // A missing file has length 0 and is appended to, which creates it. At 1 MB or more
            // the writer opens without append and truncates the file.
            boolean append = file.length() < MAX_FILE_SIZE;
            FileWriter writer = null;
            try {
                writer = new FileWriter(file, append);
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
                // The level is clamped to 0..7 to index the eight letters, e.g. Log.WARN gives W.
                writer.write(time + " " + "VVVDIWEA".charAt(Math.min(Math.max(level, 0), 7)) + "/" + tag + ": " + msg + "\n");
            } catch (IOException e) {
                Log.w("Logger", "cannot write log file: " + e);
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }
}
