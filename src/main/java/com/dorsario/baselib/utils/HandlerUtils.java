/*
 * Schedules a task on the main thread after a delay.
 */
package com.dorsario.baselib.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs code on the main thread.
 */
public final class HandlerUtils {
    private HandlerUtils() {
    }

    public static boolean postDelayed(Runnable task, long delayMillis) {
        // Each call builds a main-looper Handler; false means the task was not queued.
        return new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }
}
