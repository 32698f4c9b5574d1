/*
 * Process-wide singleton that maps weather ids to icons, builds car-limit text, and runs a text
 * clock on a TextView. startClock posts a MinuteTicker 60 seconds ahead. When it runs, tickMinute
 * advances the "H:MM" text by one minute and calls startClock again, which keeps the cycle going
 * until stopClock removes the pending callback. mRunnable and mClockView hold the one ticker and
 * the view it belongs to.
 */
package com.dorsario.lock.weather;

import android.content.Context;
import android.widget.TextView;

import com.dorsario.lock.lite.R;

import java.util.List;

public class WeatherHelper {

    private WeatherHelper() {
    }

    public static WeatherHelper getInstance() {
        return InstanceHolder.instance;
    }
    private Runnable mRunnable;
    private TextView mClockView;

    /**
     * The holder class is initialized on the first getInstance call, which gives lazy creation of
     * the single instance.
     */
    private static final class InstanceHolder {
        private static final WeatherHelper instance = new WeatherHelper();
    }

    /**
     * Indexed by weather id across 35 entries, 0 to 34. Indexes 32 and 34 use the default icon.
     */
    private final int[] weatherIconIds = {
            R.drawable.weather_id_0, R.drawable.weather_id_1, R.drawable.weather_id_2,
            R.drawable.weather_id_3, R.drawable.weather_id_4, R.drawable.weather_id_5,
            R.drawable.weather_id_6, R.drawable.weather_id_7, R.drawable.weather_id_8,
            R.drawable.weather_id_9, R.drawable.weather_id_10, R.drawable.weather_id_11,
            R.drawable.weather_id_12, R.drawable.weather_id_13, R.drawable.weather_id_14,
            R.drawable.weather_id_15, R.drawable.weather_id_16, R.drawable.weather_id_17,
            R.drawable.weather_id_18, R.drawable.weather_id_19, R.drawable.weather_id_20,
            R.drawable.weather_id_21, R.drawable.weather_id_22, R.drawable.weather_id_23,
            R.drawable.weather_id_24, R.drawable.weather_id_25, R.drawable.weather_id_26,
            R.drawable.weather_id_27, R.drawable.weather_id_28, R.drawable.weather_id_29,
            R.drawable.weather_id_30, R.drawable.weather_id_31,
            R.drawable.ic_weather_default,
            R.drawable.weather_id_33,
            R.drawable.ic_weather_default
    };

    public int getWeatherIconId(int weatherId, Context ctx) {
        int ret = R.drawable.ic_weather_default;

        try {
            // A negative or too-large id throws and is caught, so the default icon is returned.
            ret = weatherIconIds[weatherId];
        } catch (ArrayIndexOutOfBoundsException ex) {
            // out of range: keep the default icon
        }

        return ret;
    }


    /**
     * A null list gives an empty string and an empty list gives the no-limit text. Otherwise the
     * numbers are joined with the "and" string, so [2, 7] gives limit_line + "2" + and + "7".
     */
    public String getLimitText(Context context, List<Integer> carLimit) {
        StringBuilder limitText = new StringBuilder();
        if (carLimit == null) {
            limitText.append("");
        } else if (carLimit.size() == 0) {
            limitText.append(context.getString(R.string.today_no_limit_line));
        } else {
            limitText.append(context.getString(R.string.limit_line));
            for (int index = 0; index < carLimit.size() - 1; index++) {
                limitText.append(carLimit.get(index) + context.getString(R.string.and));
            }
            limitText.append("" + carLimit.get(carLimit.size() - 1));
        }
        return limitText.toString();
    }

    /**
     * The runnable is bound to the TextView passed in and is created again when a different view
     * is passed. Reusing it lets stopClock remove the same instance.
     */
    public void startClock(TextView textView) {
        // The ticker is rebuilt only when none exists or the view changes, and any pending tick on
        // the old view is removed first.
        if (mRunnable == null || mClockView != textView) {
            if (mRunnable != null && mClockView != null) {
                mClockView.removeCallbacks(mRunnable);
            }
            mRunnable = MinuteTicker.create(this, textView);
            mClockView = textView;
        }
        // Every call adds another pending post, so two calls without stopClock in between schedule
        // two ticks.
        textView.postDelayed(mRunnable, 60000);
    }

    final void tickMinute(TextView textView) {
        // The text must be "H:MM". Text without a colon throws an ArrayIndexOutOfBoundsException,
        // and non-numeric parts throw a NumberFormatException.
        String tvTime = textView.getText().toString();
        String[] times = tvTime.split(":");
        int nowHour = Integer.valueOf(times[0]);
        int nowMinute = Integer.valueOf(times[1]);
        nowMinute = nowMinute + 1;
        // Rolls over the hour and the day. For example, "23:59" becomes "0:00" and "9:05" becomes
        // "9:06". The hour is never zero-padded.
        if (nowMinute >= 60) {//小时+1
            nowMinute = 0;
            nowHour = nowHour + 1;
            if (nowHour >= 24) {
                nowHour = 0;
            }
        }
        textView.setText(nowHour + ":" + (nowMinute < 10 ? "0" + nowMinute : nowMinute + ""));
        // Schedules the next minute through the same runnable.
        startClock(textView);
    }

    public void stopClock(TextView textView) {
        // Removes the shared runnable only from the view passed in.
        textView.removeCallbacks(mRunnable);
    }
}
