/*
 * Bridges the weather refresh subscription to WeatherLoader: each event is cast to
 * WeatherRefreshEvent and passed to onRefreshRequested, which uses the stored location or requests
 * one.
 */
package com.dorsario.lock.pass.weather;

import com.dorsario.baselib.event.BaseEvent;
import com.dorsario.lock.weather.WeatherRefreshEvent;

import rx.functions.Action1;

final class WeatherRefreshAction implements Action1 {
    private final WeatherLoader owner;
    private WeatherRefreshAction(WeatherLoader owner) {
        this.owner = owner;
    }
    public static Action1 create(WeatherLoader owner) {
        return new WeatherRefreshAction(owner);
    }
    @Override
    public void call(Object event) {
        owner.onRefreshRequested((BaseEvent) (WeatherRefreshEvent) event);
    }
}
