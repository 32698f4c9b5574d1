/*
 * Reads two values that identify the installation, each from the system first with a fixed
 * fallback; nothing is cached, so every call asks the system again.
 */
package com.dorsario.baselib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Identity of this installation: a device id and the distribution channel.
 */
public final class AppInfoUtils {
    private static final String PREFS = "baselib_app_info";
    private static final String KEY_UDID = "udid";
    private static final String DEFAULT_CHANNEL = "official";

    private AppInfoUtils() {
    }

    /**
     * The device's ANDROID_ID; where there is none, a random id made once and kept in the app's
     * preferences.
     */
    public static String getUdid(Context context) {
        // ANDROID_ID is read on every call; a null or empty value sends the method to the stored
        // fallback below.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        id = prefs.getString(KEY_UDID, null);
        if (TextUtils.isEmpty(id)) {
            // A UUID without its dashes is 32 hex characters. apply writes asynchronously, but the
            // preferences already hold the value in memory, so later calls return the same id.
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_UDID, id).apply();
        }
        return id;
    }

    /**
     * The channel named by the manifest's meta-data "CHANNEL" (or "UMENG_CHANNEL"), "official"
     * when the manifest names none.
     */
    public static String getChannel(Context context) {
        try {
            // GET_META_DATA is needed for metaData to be filled; without it the bundle is null and
            // the default is returned.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null) {
                // Read as Object because a meta-data value that looks like a number is stored as
                // Integer, not String; toString covers both.
                Object channel = meta.get("CHANNEL");
                if (channel == null) {
                    channel = meta.get("UMENG_CHANNEL");
                }
                // A key that is present but empty counts as absent.
                if (channel != null && !TextUtils.isEmpty(channel.toString())) {
                    return channel.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // own package is always found
        }
        return DEFAULT_CHANNEL;
    }
}
