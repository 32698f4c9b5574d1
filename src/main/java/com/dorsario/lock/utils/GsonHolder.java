/*
 * Holds a single Gson built with default settings; getGson and getInstance return the same object,
 * which Gson allows sharing across threads.
 */
package com.dorsario.lock.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The one Gson of the app, used for the API's JSON and for values kept in preferences.
 */
public final class GsonHolder {
    private static final Gson GSON = new GsonBuilder().create();

    private GsonHolder() {
    }

    public static Gson getGson() {
        return GSON;
    }

    public static Gson getInstance() {
        return GSON;
    }
}
