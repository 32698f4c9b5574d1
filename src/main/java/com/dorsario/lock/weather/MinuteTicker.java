/*
 * Runnable that forwards to WeatherHelper.tickMinute for one TextView. startClock builds it so
 * that the same instance can be posted and later removed.
 */
package com.dorsario.lock.weather;

import android.widget.TextView;

final class MinuteTicker implements Runnable {
    private final WeatherHelper helper;
    private final TextView textView;

    private MinuteTicker(WeatherHelper helper, TextView textView) {
        this.helper = helper;
        this.textView = textView;
    }

    public static Runnable create(WeatherHelper helper, TextView textView) {
        return new MinuteTicker(helper, textView);
    }
    @Override
    public void run() {
        helper.tickMinute(textView);
    }
}
