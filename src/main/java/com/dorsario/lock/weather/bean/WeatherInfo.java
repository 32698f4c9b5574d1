/*
 * Gson fills one day's fields from the JSON keys named in the annotations. Temperatures and air
 * quality stay as text, and only the weather id is a number. getWeatherIconId hands the icon
 * lookup to the WeatherHelper singleton.
 */
package com.dorsario.lock.weather.bean;

import android.content.Context;

import com.dorsario.lock.weather.WeatherHelper;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The weather of one day: temperatures in degrees Celsius, the weather code and name, air
 * quality, and the plate digits that may not drive that day (an empty list: no limit).
 */
public class WeatherInfo {
    @SerializedName("Date")
    public String date;

    @SerializedName("Weekday")
    public String weekday;

    @SerializedName("Temperature")
    public String temperature;

    @SerializedName("Low")
    public String low;

    @SerializedName("High")
    public String high;

    /**
     * A primitive int, so a missing WeatherId key leaves 0 rather than null.
     */
    @SerializedName("WeatherId")
    public int weatherId;

    @SerializedName("WeatherName")
    public String weatherName;

    @SerializedName("Pm25Quality")
    public String pm25Quality;

    @SerializedName("CarLimit")
    public List<Integer> carLimit;

    /**
     * Looks the icon up by the id passed in, not by this object's weatherId field, so pass
     * weatherId to get this day's icon.
     */
    public int getWeatherIconId(int weatherId, Context context) {
        return WeatherHelper.getInstance().getWeatherIconId(weatherId, context);
    }
}
