/*
 * Tries a plain start on every version. From API 26, the IllegalStateException Android throws for
 * a background app triggers startForegroundService, after which the service must call
 * startForeground promptly.
 */
package com.dorsario.lock.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Starting services across Android versions.
 */
public final class ServiceUtils {

    private ServiceUtils() {
    }

    /**
     * Starts the service; from Android 8 on, where a background app may not start one, it is
     * started as a foreground service instead. Returns the started component or null.
     */
    public static ComponentName startServiceCompat(Context context, Intent service) {
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                return context.startService(service);
            } catch (IllegalStateException notAllowed) {
                return context.startForegroundService(service);
            }
        }
        // Below API 26 any exception from startService reaches the caller.
        return context.startService(service);
    }
}
