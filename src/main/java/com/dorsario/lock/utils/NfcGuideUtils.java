/*
 * Checks the activity, the key's NFC flag and the app's NFC setting, then a one-time flag in its
 * own preferences file, and shows a plain alert with the key's name. The return value tells
 * whether the dialog was shown.
 */
package com.dorsario.lock.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.key.bean.KeyBean;

/**
 * After a door was opened with a key whose lock also opens by NFC, tells the user once that the
 * phone can open it by NFC too, if the phone can emulate a card (HCE).
 */
public final class NfcGuideUtils {
    private static final String PREFS = "nfc_guide";
    private static final String KEY_SHOWN = "shown";

    private NfcGuideUtils() {
    }

    public static boolean showNfcGuideIfNeeded(Activity activity, KeyBean key) {
        if (activity == null || activity.isFinishing() || key == null || !key.isSupportNfcOpen()
                || !AppPreferences.isSupportNfc(activity)) {
            return false;
        }
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_SHOWN, false)) {
            return false;
        }
        // The flag is written before the dialog shows, so the hint never appears again even if the
        // dialog is dismissed at once or the app dies while it is open.
        prefs.edit().putBoolean(KEY_SHOWN, true).apply();
        new AlertDialog.Builder(activity)
                .setTitle("NFC开门")
                .setMessage("【" + key.name + "】也支持NFC开门：解锁手机后，将手机背面靠近门禁读卡区即可开门。")
                .setPositiveButton(android.R.string.ok, null)
                .show();
        return true;
    }
}
