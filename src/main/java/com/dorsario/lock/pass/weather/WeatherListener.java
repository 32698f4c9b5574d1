/*
 * Receives each successful weather result with the millisecond time it arrived.
 */
package com.dorsario.lock.pass.weather;

import com.dorsario.lock.weather.bean.Weather;

public interface WeatherListener {
    void onWeatherLoaded(Weather weather, long updateTime);
}
