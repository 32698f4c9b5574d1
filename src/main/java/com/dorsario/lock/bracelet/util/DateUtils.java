/*
 * Two static helpers for day handling. toDayMillis truncates an instant to midnight in a named
 * time zone. parseTimeString turns a local date-time string into epoch seconds as text, giving ""
 * for empty or unparsable input.
 */
package com.dorsario.lock.bracelet.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Day arithmetic for the wristband screens.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * The start (00:00:00.000) of the day holding millis, in the given time zone ("GMT+8").
     */
    public static long toDayMillis(long millis, String timeZone) {
        // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so a mistyped zone
        // moves the day boundary without any error.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        calendar.setTimeInMillis(millis);
        // HOUR_OF_DAY rather than HOUR, so afternoon times also go back to 00:00 rather than
        // 12:00.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" local time as epoch seconds written as text; "" if it does not parse.
     */
    public static String parseTimeString(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        try {
            // A new formatter on each call avoids sharing the non-thread-safe SimpleDateFormat. It
            // parses in the device's default zone and is lenient, so out-of-range fields roll over
            // rather than fail. The pattern has no milliseconds, so dividing by 1000 loses
            // nothing.
            long millis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime();
            return String.valueOf(millis / 1000);
        } catch (ParseException e) {
            return "";
        }
    }
}
