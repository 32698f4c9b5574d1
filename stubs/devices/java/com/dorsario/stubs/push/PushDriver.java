/*
 * Stand-in for the JPush push service (not served by any registry): what the JPush client on the
 * phone broadcasts to the app when the backend pushes to this device. Each method sends the
 * cn.jpush.android.intent.* broadcast with the extras the real client puts in it; backend pushes
 * carry the app's payload {"NewSendType": type, ...} in cn.jpush.android.EXTRA.
 */
package com.dorsario.stubs.push;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class PushDriver {

    public static final String REGISTRATION = "cn.jpush.android.intent.REGISTRATION";
    public static final String MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";

    /** Push types the backend sends (the app's NewSendType). */
    public static final int KEY_SHARED = 200101;
    public static final int PUBLIC_KEY_CHANGED = 200201;
    public static final int APPLICATION_DECIDED = 100201;
    public static final int LOGGED_IN_ELSEWHERE = 400101;
    public static final int WEATHER_CHANGED = 400301;

    private final Context context;

    public PushDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The client got its registration id from the push service. */
    public void registered(String registrationId) {
        send(new Intent(REGISTRATION).putExtra("cn.jpush.android.REGISTRATION_ID", registrationId));
    }

    /** A custom message from the backend: the payload carries the type and any extra fields. */
    public void message(int newSendType, String title, String text, Map<String, String> fields) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("NewSendType", newSendType);
            if (fields != null) {
                for (Map.Entry<String, String> e : fields.entrySet()) {
                    payload.put(e.getKey(), e.getValue());
                }
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        send(new Intent(MESSAGE_RECEIVED)
                .putExtra("cn.jpush.android.MESSAGE", text)
                .putExtra("cn.jpush.android.TITLE", title)
                .putExtra("cn.jpush.android.EXTRA", payload.toString())
                .putExtra("cn.jpush.android.MSG_ID", String.valueOf(System.nanoTime())));
    }

    /** What the backend pushes when someone shares a key with this account. */
    public void keyShared(String fromName, String alias) {
        message(KEY_SHARED, fromName + " shared a key with you", alias, null);
    }

    /** What the backend pushes when the account logs in on another phone. */
    public void loggedInElsewhere() {
        message(LOGGED_IN_ELSEWHERE, "Account", "Your account logged in on another device", null);
    }

    private void send(Intent intent) {
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
