/*
 * install puts a CrashHandler in front of whatever default handler exists and keeps that handler.
 * On a crash, uncaughtException writes the thread name and stack trace to a timestamped file under
 * the app's files/crash directory, then passes the same thread and throwable on.
 */
package com.dorsario.lock.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception to files/crash/crash-&lt;time&gt;.log, then hands it to the
 * handler that was installed before.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    private CrashHandler(Context context, Thread.UncaughtExceptionHandler previous) {
        this.context = context;
        this.previous = previous;
    }

    public static void install(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check a second install would wrap the handler in another CrashHandler and
        // write every crash twice.
        if (current instanceof CrashHandler) {
            return;
        }
        // The application context is kept, so the handler, which lives for the whole process,
        // holds no activity.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context.getApplicationContext(), current));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            File dir = new File(context.getFilesDir(), "crash");
            if (dir.isDirectory() || dir.mkdirs()) {
                String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
                // The name has one-second resolution, so a second crash in the same second
                // overwrites the first file.
                PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
                writer.println("Thread: " + thread.getName());
                throwable.printStackTrace(writer);
                writer.close();
            }
        } catch (IOException e) {
            Log.e("CrashHandler", "cannot save crash log", e);
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
