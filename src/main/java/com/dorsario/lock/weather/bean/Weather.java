/*
 * Gson fills these public fields from the JSON keys CityName, Today and Forecast, and a key that
 * is absent leaves its field null.
 */
package com.dorsario.lock.weather.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The weather of a city: today and the days that follow.
 */
public class Weather {
    @SerializedName("CityName")
    public String cityName;

    @SerializedName("Today")
    public WeatherInfo todayWeather;

    @SerializedName("Forecast")
    public List<WeatherInfo> forecast;
}
