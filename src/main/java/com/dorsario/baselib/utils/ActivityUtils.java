/*
 * Static forwarder to DeviceInfo's top-activity lookup; it keeps no state of its own.
 */
package com.dorsario.baselib.utils;

import android.app.Activity;

import com.dorsario.baselib.util.DeviceInfo;

/**
 * Activity helpers.
 */
public final class ActivityUtils {
    private ActivityUtils() {
    }

    /**
     * The activity the user last saw in front, or null; see DeviceInfo.getTopActivity.
     */
    public static Activity getTopActivity() {
        return DeviceInfo.getTopActivity();
    }
}
