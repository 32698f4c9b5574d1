/*
 * Picks the label by comparing calendar fields of now and the given time: a different year gives
 * yyyy-MM-dd, the same day gives HH:mm, one day-of-year apart gives the yesterday label, and
 * anything else gives MM-dd.
 */
package com.dorsario.lock.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Short times for lists: the time of day for today, "昨天" plus the time for yesterday, the date
 * for this year and the full date before that. withTime adds the time of day to the dates.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    public static String formatTime(Context context, long millis, boolean withTime) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Date date = new Date(millis);
        String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        // The year test comes first, so 23:00 on 31 December seen on 1 January takes the full-date
        // branch. A future time in the same year gives negative days and falls to the MM-dd
        // branch.
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
            if (days == 0) {
                return time;
            }
            if (days == 1) {
                return "昨天 " + time;
            }
            String day = new SimpleDateFormat("MM-dd", Locale.getDefault()).format(date);
            return withTime ? day + " " + time : day;
        }
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
        return withTime ? day + " " + time : day;
    }
}
