/*
 * Static helpers that build a new SimpleDateFormat on every call, so no format object is shared
 * between threads. The only state is the clock flag, which init sets and formatTime reads.
 */
package com.dorsario.baselib.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats for the times shown in the app, all in the phone's time zone. init(Context) reads
 * whether the phone uses the 24-hour clock; until then it is assumed.
 */
public final class TimeUtils {
    /**
     * volatile, so a value written by init on one thread is seen by formatTime on another.
     */
    private static volatile boolean use24Hour = true;

    private TimeUtils() {
    }

    public static void init(Context context) {
        use24Hour = android.text.format.DateFormat.is24HourFormat(context);
    }

    /** e.g. 2016-03-08; also the form sent to the server. */
    public static String formatDate(long millis) {
        return getDateFormat().format(new Date(millis));
    }

    /** e.g. 2016年03月08日 */
    public static String formatDisplayDate(long millis) {
        // The locale is fixed to Locale.CHINA here; the other formats follow the phone's default
        // locale.
        return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(new Date(millis));
    }

    /** e.g. 2016-03-08 14:05, or 2016-03-08 02:05 PM on a 12-hour phone. */
    public static String formatTime(long millis) {
        // On a 12-hour phone, hh counts 01 to 12 and a appends the locale's AM/PM marker.
        String pattern = use24Hour ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd hh:mm a";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** e.g. 2016-03-08 14:05:09 */
    public static String formatDateTime(long millis) {
        // HH is used whatever the phone setting, so this output is always 24-hour.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * A new "yyyy-MM-dd" format for the caller to keep (SimpleDateFormat is not thread-safe).
     */
    public static SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    }

    /**
     * Midnight at the start of January 1 of year + 1, i.e. the end of the given year.
     */
    public static Date getYearEndDate(int year) {
        Calendar c = Calendar.getInstance();
        // clear resets every field, milliseconds included. The six-value set leaves milliseconds
        // alone, so without clear the result would carry the current time's milliseconds. Year Y
        // gives January 1 of Y+1 at 00:00:00.000 local time.
        c.clear();
        c.set(year + 1, Calendar.JANUARY, 1, 0, 0, 0);
        return c.getTime();
    }

    /**
     * The same moment as getYearEndDate: the end of the given year.
     */
    public static Date getYearDate(int year) {
        return getYearEndDate(year);
    }

    public static boolean isSameDay(long millis1, long millis2) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(millis1);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(millis2);
        // Both calendars use the default time zone, so 23:59 and 00:01 of the next local day count
        // as different days. Year is compared too because equal day-of-year numbers can fall in
        // different years.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
