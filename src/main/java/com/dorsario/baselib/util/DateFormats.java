/*
 * Factories for three fixed patterns. A fresh SimpleDateFormat per call means a caller may keep
 * one for its own thread but should not share it across threads.
 */
package com.dorsario.baselib.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date formats for display. Each call returns a new instance, because SimpleDateFormat is not
 * thread-safe.
 */
public final class DateFormats {
    private DateFormats() {
    }

    /** e.g. 2016-03-08 */
    public static SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    }

    /** e.g. 03月08日 星期二 */
    public static SimpleDateFormat getDayFormat() {
        // Fixed to Locale.CHINA, so EEEE gives the Chinese weekday name whatever the device
        // language.
        return new SimpleDateFormat("MM月dd日 EEEE", Locale.CHINA);
    }

    /** e.g. 09:05 */
    public static SimpleDateFormat getTimeFormat() {
        return new SimpleDateFormat("HH:mm", Locale.getDefault());
    }
}
