/*
 * Keeps wristband state in the private "bracelet" SharedPreferences file, with Gson writing the
 * bound LsDeviceInfo and the BraceletRecord as JSON strings. Every write goes through apply(), so
 * it is visible to reads at once and reaches disk later. isBound only checks that the device JSON
 * exists. saveHeartRateOn and saveHeartRateOff write the on-flag and the matching "open"/"close"
 * setting in one edit, so the two never disagree.
 */
package com.dorsario.lock.bracelet.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerData;
import com.dorsario.lock.bracelet.bean.BraceletRecord;
import com.google.gson.Gson;

/**
 * What the app keeps about the wristband: the bound device, its last readings and whether heart
 * rate detection is on ("open"/"close"; null before the user chose).
 */
public final class BraceletPrefs {

    private static final String PREFS_NAME = "bracelet";
    private static final String KEY_DEVICE = "bound_device";
    private static final String KEY_RECORD = "record";
    private static final String KEY_HEART_SETTING = "heart_setting";
    private static final String KEY_HEART_RATE_ON = "heart_rate_on";
    /**
     * Gson instances are thread-safe, so one shared instance serves every call.
     */
    private static final Gson GSON = new Gson();

    private BraceletPrefs() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isBound(Context context) {
        return getBoundDevice(context) != null;
    }

    public static LsDeviceInfo getBoundDevice(Context context) {
        String json = prefs(context).getString(KEY_DEVICE, null);
        return json == null ? null : GSON.fromJson(json, LsDeviceInfo.class);
    }

    /**
     * A null device unbinds.
     */
    public static void saveBoundDevice(Context context, LsDeviceInfo info) {
        if (info == null) {
            prefs(context).edit().remove(KEY_DEVICE).apply();
        } else {
            prefs(context).edit().putString(KEY_DEVICE, GSON.toJson(info)).apply();
        }
    }

    /**
     * Forgets the bound device and everything read from it.
     */
    public static void clearBound(Context context) {
        // The heart setting key is not removed, so the user's open/close choice outlives an
        // unbind.
        prefs(context).edit().remove(KEY_DEVICE).remove(KEY_RECORD).remove(KEY_HEART_RATE_ON).apply();
    }

    public static BraceletRecord getRecord(Context context) {
        String json = prefs(context).getString(KEY_RECORD, null);
        // A missing key, or stored JSON that parses to null, yields a fresh record whose values
        // read "0", so callers never get null.
        BraceletRecord record = json == null ? null : GSON.fromJson(json, BraceletRecord.class);
        return record == null ? new BraceletRecord() : record;
    }

    public static void saveRecord(Context context, BraceletRecord record) {
        prefs(context).edit().putString(KEY_RECORD, GSON.toJson(record)).apply();
    }

    /**
     * Keeps the step counts and battery of a pedometer reading of the device.
     */
    public static void savePedometerData(Context context, PedometerData data, LsDeviceInfo info) {
        if (data == null) {
            return;
        }
        // Read, modify, write: fields not set below, such as the heart rate, keep their stored
        // values.
        BraceletRecord record = getRecord(context);
        if (info != null) {
            record.setMacAddress(info.getMacAddress());
        }
        // Total is walk plus run steps: 3000 walked and 500 run store "3500" as the total and
        // "500" as run steps.
        record.setTotalSteps(String.valueOf(data.getWalkSteps() + data.getRunSteps()));
        record.setRunSteps(String.valueOf(data.getRunSteps()));
        // A battery percent of 0 or less counts as not reported, so the previously stored battery
        // text is kept.
        if (data.getBatteryPercent() > 0) {
            record.setBattery(String.valueOf(data.getBatteryPercent()));
        }
        saveRecord(context, record);
    }

    public static String getHeartSetting(Context context) {
        return prefs(context).getString(KEY_HEART_SETTING, null);
    }

    /**
     * A null setting clears the choice.
     */
    public static void saveHeartSetting(Context context, String setting) {
        if (setting == null) {
            prefs(context).edit().remove(KEY_HEART_SETTING).apply();
        } else {
            prefs(context).edit().putString(KEY_HEART_SETTING, setting).apply();
        }
    }

    /** The band confirmed that heart rate detection is on. */
    public static void saveHeartRateOn(Context context) {
        // Both keys go in one edit, so the flag and the setting are applied together.
        prefs(context).edit().putBoolean(KEY_HEART_RATE_ON, true).putString(KEY_HEART_SETTING, "open").apply();
    }

    /** The band turned heart rate detection off, or could not turn it on. */
    public static void saveHeartRateOff(Context context) {
        prefs(context).edit().putBoolean(KEY_HEART_RATE_ON, false).putString(KEY_HEART_SETTING, "close").apply();
    }
}
