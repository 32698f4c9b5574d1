/*
 * Thin wrappers over android.util.Log; debug, info and error pass the message through
 * String.valueOf, so a null message is logged as "null", while warn passes message and throwable
 * unchanged.
 */
package com.dorsario.lock.utils;

import android.util.Log;

/**
 * Log calls of the app with a tag per caller.
 */
public final class Logger {

    private Logger() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void error(String tag, Object message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void warn(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }
}
