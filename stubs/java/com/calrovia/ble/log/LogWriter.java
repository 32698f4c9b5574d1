// Stand-in for the calrovia BLE bracelet SDK (a vendor SDK, not served by any registry):
// log.LogWriter, console output of the SDK's log lines (android.util.Log), on while debugging is on.
package com.calrovia.ble.log;

import android.util.Log;

public final class LogWriter {
    private static volatile boolean enabled;
    private static volatile String tag = "calrovia";

    private LogWriter() {
    }

    /** Debug mode: console logging on or off, under the given tag. */
    public static void setDebug(boolean enable, String logTag) {
        enabled = enable;
        if (logTag != null) {
            tag = logTag;
        }
    }

    /** Level 1 info, 2 error, 3 warn (as AbstractLogger uses them), anything else debug. */
    public static void log(Object source, String message, int level) {
        if (!enabled) {
            return;
        }
        String text = (source == null ? "" : source.getClass().getSimpleName() + ": ") + message;
        switch (level) {
            case 1:
                Log.i(tag, text);
                break;
            case 2:
                Log.e(tag, text);
                break;
            case 3:
                Log.w(tag, text);
                break;
            default:
                Log.d(tag, text);
        }
    }
}
