package com.dorsario.lock.library.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/** One Gson for the library and the app's key caches. */
public final class JsonBridge {
    private static final JsonBridge INSTANCE = new JsonBridge();
    private static final Gson GSON = new Gson();

    private JsonBridge() {
    }

    public static JsonBridge getInstance() {
        return INSTANCE;
    }

    public static Gson getGson() {
        return GSON;
    }

    public String toJson(Object value) {
        return GSON.toJson(value);
    }

    public <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
