/*
 * A static store that init fills and any code reads. getContext and getAppContext return the same
 * context. The three logging flags are volatile, so a change made on one thread is seen by Logger
 * on any other.
 */
package com.dorsario.baselib.util;

import android.content.Context;
import android.util.Log;

/**
 * Holds the application context for code that has no Context at hand, and the logging settings
 * that {@link Logger} follows.
 */
public final class AppContextHolder {
    /**
     * Plain static, not volatile, and null until init. Logger skips file writing while it is null,
     * and other callers must handle null too.
     */
    private static Context context;
    private static Class<?> mainActivityClass;
    private static Class<?> launcherActivityClass;
    private static volatile boolean debug;
    private static volatile int logLevel = Log.INFO;
    private static volatile boolean logToFile;

    private AppContextHolder() {
    }

    /**
     * Called once by the Application. mainActivity and launcherActivity name the app's home and
     * entry screens.
     */
    public static void init(Context ctx, Class<?> mainActivity, Class<?> launcherActivity) {
        // Keeps the application context when there is one, so no Activity is held for the life of
        // the process.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        mainActivityClass = mainActivity;
        launcherActivityClass = launcherActivity;
        // Runs after the field is set, so Storage receives the application context.
        Storage.init(context);
    }

    public static Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        return context;
    }

    /**
     * Debug logging on: Logger writes every level.
     */
    public static void setDebugLog(boolean enabled) {
        debug = enabled;
    }

    public static boolean isDebug() {
        return debug;
    }

    /**
     * The lowest android.util.Log level Logger writes when debug logging is off.
     */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static int getLogLevel() {
        return logLevel;
    }

    /**
     * Logger also appends each line it writes to a file in the app's files directory.
     */
    public static void setLogToFile(boolean enabled) {
        logToFile = enabled;
    }

    public static boolean isLogToFile() {
        return logToFile;
    }
}
