/*
 * Writes debug and error lines to Android's log under one fixed tag, placing the caller's tag and
 * the current thread name inside the message text instead. Error lines also carry the full stack
 * trace of the throwable.
 */
package com.dorsario.lock.nfclibrary.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Logger {

    private static final String TAG = "NfcLibrary";

    public interface MessageSupplier {

        String getMessage();
    }

    public static void debug(String tag, String message) {
        Log.d(TAG, formatMessage(tag,  message));
    }

    /**
     * The supplier is called on every call, just before Log.d.
     */
    public static void logLazy(String tag, MessageSupplier function) {
        Log.d(TAG, formatMessage(tag, function.getMessage()));
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(TAG, formatMessage(tag, message + " Exception: " + stackTraceOf(throwable)));
    }

    /**
     * Example: tag "Scan" on thread "main" with message "x" gives "[Scan]  [Thread:main] x".
     */
    private static String formatMessage(String tag, String message) {
        String threadName = Thread.currentThread().getName();
        return "[" + tag + "]" + "  " + "[" + "Thread:" + threadName + "] " + message;
    }
    private static String stackTraceOf(Throwable throwable) {
        StringWriter stringWriter = new StringWriter(1024);
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        printWriter.close();
        return stringWriter.toString();
    }

}
