package com.dorsario.lock.weather;

import com.dorsario.baselib.event.IEvent;

/**
 * Empty marker event implementing IEvent; it carries no data, only its type.
 */
public class WeatherRefreshEvent implements IEvent {}
