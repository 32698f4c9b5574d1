/*
 * Success callback of weather requests: each emitted value is cast to ApiResponse and handed to
 * WeatherLoader.onWeatherResult, which keeps only successful responses.
 */
package com.dorsario.lock.pass.weather;

import com.dorsario.component.bean.ApiResponse;

import rx.functions.Action1;

final class WeatherResultAction implements Action1 {
    private final WeatherLoader owner;
    private WeatherResultAction(WeatherLoader owner) {
        this.owner = owner;
    }
    public static Action1 create(WeatherLoader owner) {
        return new WeatherResultAction(owner);
    }
    @Override
    public void call(Object result) {
        owner.onWeatherResult((ApiResponse) result);
    }
}
