/*
 * Loads weather for the current location and hands successful results to one listener. The
 * constructor subscribes to location and refresh events on the main thread. A refresh uses the
 * last known location or asks for a new one. Each location event either requests weather by city
 * and coordinates or, when locating did not succeed, falls back to a cached location string.
 * Requests run on the io scheduler, and results return on the main thread through
 * WeatherResultAction.
 */
package com.dorsario.lock.pass.weather;

import com.dorsario.baselib.cache.CacheManager;
import com.dorsario.baselib.cache.Query;
import com.dorsario.baselib.event.BaseEvent;
import com.dorsario.baselib.location.LocationEvent;
import com.dorsario.baselib.location.LocationHelper;
import com.dorsario.baselib.location.TerminusLocation;
import com.dorsario.baselib.rx.SchedulerProvider;
import com.dorsario.component.bean.ApiPresenter;
import com.dorsario.component.bean.ApiResponse;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.utils.ActionNotifier;
import com.dorsario.lock.weather.WeatherRefreshEvent;
import com.dorsario.lock.weather.bean.Weather;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class WeatherLoader {
    private ApiPresenter bus = new ApiPresenter();
    private TerminusLocation location;
    private WeatherListener listener;
    private Subscription subscription;
    private long lastUpdateTime;
    public WeatherLoader() {
        bus.subscribeEvent(LocationEvent.class, LocationAction.create(this), AndroidSchedulers.mainThread());
        bus.subscribeEvent(WeatherRefreshEvent.class, WeatherRefreshAction.create(this), AndroidSchedulers.mainThread());
    }
    public void onRefreshRequested(BaseEvent event) {
        if (location != null) {
            requestWeather(location);
        } else {
            // With no location yet, this asks LocationHelper for one; weather is requested only
            // later, if a LocationEvent reaches onLocationEvent.
            LocationHelper.getInstance().requestLocation(1);
        }
    }

    void onLocationEvent(LocationEvent event) {
        if (event != null) {
            int type = event.getType();
            // Stored before the status check, so even an unsuccessful location replaces the
            // previous one.
            location = event.getLocation();
            if (type == 1) {
                if (location.getStatus() == TerminusLocation.LocationStatus.STATUS_SUCCESS) {
                    requestWeather(location);
                } else {
                    // The fallback sends an empty city with whatever string the cache holds under
                    // the TerminusLocation class name, and it skips the listener check that
                    // requestWeather makes.
                    fetchWeather("", (String) new Query<>(CacheManager.getInstance(), TerminusLocation.class.getName()).get());
                }
            } else if (type == 2) {
                if (location.getStatus() == TerminusLocation.LocationStatus.STATUS_SUCCESS) {
                    requestWeather(location);
                } else if (location.getStatus() == TerminusLocation.LocationStatus.STATUS_FAILED) {
                    fetchWeather("", (String) new Query<>(CacheManager.getInstance(), TerminusLocation.class.getName()).get());
                    ActionNotifier.getInstance().notifyAction();
                }

            }
        }
    }

    public void requestWeather(TerminusLocation location) {
        if (listener != null) {
            // Coordinates go out as one "latitude,longitude" string, for example "30.5,114.3".
            fetchWeather(location.getCity(), location.getLatitude() + "," + location.getLongitude());
        }
    }
    private void fetchWeather(String city, String location) {
        // Replaces the previous subscription, so cancel() reaches only the most recent request.
        subscription = ServiceManager.getInstance().getHomeService()
                .getWeather(city, location)
                .subscribeOn(SchedulerProvider.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(WeatherResultAction.create(this), ErrorAction.getInstance());
    }

    final void onWeatherResult(ApiResponse result) {
        // Unsuccessful responses are dropped without notifying the listener or changing
        // lastUpdateTime.
        if (result.isSuccess()) {
            lastUpdateTime = System.currentTimeMillis();
            notifyListener((Weather) result.data, lastUpdateTime);
        }
    }

    public void setListener(WeatherListener listener) {
        this.listener = listener;
    }

    private void notifyListener(Weather weather, long updateTime) {
        if (listener != null) {
            listener.onWeatherLoaded(weather, updateTime);
        }
    }

    public void cancel() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
