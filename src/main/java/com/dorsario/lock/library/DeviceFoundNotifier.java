/*
 * Static helpers over one private SharedPreferences file, lock_library, where every string reads
 * as "" when missing. Each lock's transport is a boolean stored under le_ plus its address.
 * onDeviceFound saves it before broadcasting, so a receiver can read it back at once with
 * isLowEnergy. Coordinates come from the app's CacheManager, not from these preferences.
 */
package com.dorsario.lock.library;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dorsario.baselib.cache.CacheManager;
import com.dorsario.baselib.location.TerminusLocation;
import com.dorsario.lock.library.scan.BluetoothScanner;

/**
 * What the library keeps about the phone's user and the locks it has seen, in its own
 * preferences: the user's id and number (sent with open logs), where the phone was, whether each
 * lock talks LE, and the address mode pairing uses. Scanners report each new lock here, and it is
 * broadcast as {@link #ACTION_DEVICE_FOUND}.
 */
public final class DeviceFoundNotifier {
    public static final String ACTION_DEVICE_FOUND = "com.dorsario.lock.library.DEVICE_FOUND";
    /**
     * These are the extras of ACTION_DEVICE_FOUND: the lock's address string and its transport as
     * a boolean.
     */
    public static final String EXTRA_ADDRESS = "address";
    public static final String EXTRA_LOW_ENERGY = "low_energy";

    private static final String PREFS = "lock_library";
    private static final String LE_PREFIX = "le_";

    private DeviceFoundNotifier() {
    }

    private static SharedPreferences prefs(Context context) {
        // Goes through the application context, so any Context, activity or service, reaches the
        // same file.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    private static void put(Context context, String key, String value) {
        // apply writes in the background, but a read right after still sees the value through the
        // in-memory preferences.
        prefs(context).edit().putString(key, value).apply();
    }

    /** A scanner saw a new lock; remember its transport and tell listeners. */
    public static void onDeviceFound(Context context, String address, boolean lowEnergy) {
        setLowEnergy(context, address, lowEnergy);
        Intent intent = new Intent(ACTION_DEVICE_FOUND);
        // Limits delivery to receivers in this app's own package.
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_ADDRESS, address);
        intent.putExtra(EXTRA_LOW_ENERGY, lowEnergy);
        context.sendBroadcast(intent);
    }

    /** The classic scanner's report of a found lock. */
    public static void notifyFound(Context context, String address, boolean lowEnergy) {
        onDeviceFound(context, address, lowEnergy);
    }

    /** Whether the lock talks LE, or null if it was never seen. */
    public static Boolean isLowEnergy(Context context, String address) {
        SharedPreferences p = prefs(context);
        String key = LE_PREFIX + address;
        // contains separates a lock never reported, which gives null, from one saved as false; the
        // default of true is never used. For example, address "X" is stored under "le_X".
        return p.contains(key) ? p.getBoolean(key, true) : null;
    }

    public static void setLowEnergy(Context context, String address, boolean lowEnergy) {
        prefs(context).edit().putBoolean(LE_PREFIX + address, lowEnergy).apply();
    }

    /** "5" when pairing sends the short address form ("00" prefix), else the long one. */
    public static String getAddressMode(Context context) {
        return get(context, "address_mode");
    }

    public static String getMobileNo(Context context) {
        return get(context, "mobile_no");
    }

    public static void setPhoneNumber(Context context, String phone) {
        // Stored under the same key that getMobileNo reads and stop removes.
        put(context, "mobile_no", phone);
    }

    public static String getUserId(Context context) {
        return get(context, "user_id");
    }

    public static void setUserId(Context context, String userId) {
        put(context, "user_id", userId);
    }

    public static void setUdid(Context context, String udid) {
        put(context, "udid", udid);
    }

    public static String getChannel(Context context) {
        return get(context, "channel");
    }

    public static void setChannel(Context context, String channel) {
        put(context, "channel", channel);
    }

    public static String getLatitude(Context context) {
        return location(0);
    }

    public static String getLongitude(Context context) {
        return location(1);
    }

    /** The coordinate of the app's last fix ("lat,lng" that LocationHelper caches), else "". */
    private static String location(int part) {
        String fix = CacheManager.getInstance().get(TerminusLocation.class.getName());
        // For example, a cached "31.2,121.5" gives latitude "31.2" and longitude "121.5". A null
        // fix, "31.2" alone or three parts give "" for both.
        String[] parts = fix == null ? new String[0] : fix.split(",");
        return parts.length == 2 ? parts[part].trim() : "";
    }

    /** The user signed out: stop scanning and forget who they were. */
    public static void stop(Context context) {
        BluetoothScanner.getInstance(context).stopScan();
        // Removes only the number and the id. udid, channel, address mode and the per-lock LE
        // flags stay.
        prefs(context).edit().remove("mobile_no").remove("user_id").apply();
    }
}
