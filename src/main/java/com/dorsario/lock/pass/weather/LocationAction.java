/*
 * Adapts a raw Action1 to WeatherLoader: each location event received is cast to LocationEvent and
 * passed to onLocationEvent on the owner.
 */
package com.dorsario.lock.pass.weather;

import com.dorsario.baselib.location.LocationEvent;

import rx.functions.Action1;

final class LocationAction implements Action1 {
    private final WeatherLoader owner;
    private LocationAction(WeatherLoader owner) {
        this.owner = owner;
    }
    public static Action1 create(WeatherLoader owner) {
        return new LocationAction(owner);
    }
    @Override
    public void call(Object locationEvent) {
        owner.onLocationEvent((LocationEvent) locationEvent);
    }
}
