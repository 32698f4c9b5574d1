// Stand-in for JPush Android client (cn.jiguang.sdk:jpush, not served by any registry): JPushInterface
// with the calls the app makes. The push service itself is not rebuilt: init gives this device a
// registration id (computed from ANDROID_ID and the package name, kept in preferences) and announces
// it with the same broadcast the real client sends; pushed messages are the broadcasts
// cn.jpush.android.intent.MESSAGE_RECEIVED etc., which a test or driver sends itself.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import java.security.MessageDigest;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";

    private static final String PREFS = "cn.jpush.android.api";
    private static final String KEY_ID = "registration_id";
    private static final String KEY_STOPPED = "stopped";
    private static boolean debug;

    public static void setDebugMode(boolean enable) {
        debug = enable;
    }

    /** Registers this device once; the id is announced by broadcast the first time it is made. */
    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getString(KEY_ID, null) != null) {
            return;
        }
        // No server is contacted: the id is derived on the device and the broadcast goes out at
        // once, whereas the real client receives its id from the JPush servers later.
        String id = computeId(context);
        prefs.edit().putString(KEY_ID, id).apply();
        if (debug) {
            Log.d("JPush", "registered, id " + id);
        }
        Intent intent = new Intent(ACTION_REGISTRATION_ID);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, id);
        context.sendBroadcast(intent);
    }

    public static void resumePush(Context context) {
        // Only a stored flag changes; the real call restarts push delivery.
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
    }

    /** The id given by init, or "" while this device has not registered yet (as the real client). */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_ID, "");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String computeId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = androidId + "/" + context.getPackageName();
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(seed.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 9; i++) {
                sb.append(String.format("%02x", digest[i]));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
