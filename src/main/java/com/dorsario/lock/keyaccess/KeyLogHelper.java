/*
 * Turns an NFC unlock attempt into a KeyLogBean and reports it. buildKeyLog takes the lock
 * identity from the local pairing database or from the key's decoded cipher. It adds timing,
 * Bluetooth, channel, user and location fields, then strips the colons from the MAC. reportKeyLog
 * first shows a notification when the key carries an error message. If asked to, it then stores
 * the log through ReportManager and records an analytics event.
 */
package com.dorsario.lock.keyaccess;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dorsario.baselib.analytics.Analytics;
import com.dorsario.lock.TerminusApplication;
import com.dorsario.lock.home.MainActivity;
import com.dorsario.lock.library.DeviceFoundNotifier;
import com.dorsario.lock.library.db.KeyDatabase;
import com.dorsario.lock.library.domain.CipherKeyEntity;
import com.dorsario.lock.library.domain.DBKeyLogBean;
import com.dorsario.lock.library.domain.KeyLogBean;
import com.dorsario.lock.library.report.ReportManager;
import com.dorsario.lock.library.response.PairLockResponse;
import com.dorsario.lock.library.util.JsonBridge;
import com.dorsario.lock.library.util.Utils;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.nfclibrary.ConciseNfcKey;
import com.dorsario.lock.nfclibrary.utils.Logger;
import com.dorsario.lock.utils.NotificationHelper;

public class KeyLogHelper {

    public static KeyLogBean buildKeyLog(ConciseNfcKey key, Context context) {
        KeyLogBean logBean = new KeyLogBean();
        logBean.lockMac = key.mac;
        // 0 for a local key and 1 otherwise. A key that is neither local nor remote also gets no
        // lock code, type or admin flag.
        logBean.isRemote = key.isLocalKey() ? 0 : 1;

        if (key.isLocalKey()) {
            KeyDatabase keyDb = KeyDatabase.getInstance(context);

            // Local keys take their code, category and admin flag from the stored pairing for this
            // MAC. Remote keys use the key id as the lock code, decode the lock type from the
            // cipher, and are never admin.
            PairLockResponse pairLockResponse = keyDb.findById(key.mac);
            logBean.lockCode = pairLockResponse.getLockCode();
            logBean.lockType = pairLockResponse.getLockCategoryValue();
            logBean.isAdmin = pairLockResponse.isAdmin() ? 1 : 0;
        } else if (key.isRemoteKey()) {
            CipherKeyEntity cipherKeyEntity = Utils.decodeDeviceInfo(key.cipher);
            logBean.lockCode = key.id;
            logBean.lockType = Integer.parseInt(cipherKeyEntity.getLockType());
            logBean.isAdmin = 0;
        }

        logBean.optionType = "0";
        // The duration is the end timestamp minus the start timestamp, in whatever unit the key
        // records; createTime is in seconds.
        logBean.spendTime = key.openDoorEndTime - key.openDoorStartTime;
        logBean.createTime = System.currentTimeMillis() / 1000;

        // Checked against the MAC in its original form, before the colons are removed below. A
        // match gives chip "4.0" with "BLE", otherwise "3.0" with "SPP".
        boolean sppsupported = Utils.isInBleNameList(context, logBean.lockMac);

        String chip = sppsupported ? "4.0" : "3.0";

        logBean.blueToothChip = chip;
        logBean.bluetoothProtocol = sppsupported ? "BLE" : "SPP";
        logBean.bluetoothintensity = 0;

        logBean.protocol = "NFC";

        try {
            // The channel comes from the app's manifest meta-data, with "vendor_official" used
            // when the entry is empty. If the package lookup fails, channelId stays unset.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String appKey = info.metaData.getString("TERMINUS_APPKEY");
            if (TextUtils.isEmpty(appKey)) {
                appKey = "vendor_official";
            }
            logBean.channelId = appKey;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        logBean.mobileNo = DeviceFoundNotifier.getMobileNo(context);
        logBean.userId = DeviceFoundNotifier.getUserId(context);

        logBean.latitude = DeviceFoundNotifier.getLatitude(context);
        logBean.longitude = DeviceFoundNotifier.getLongitude(context);

        if (!TextUtils.isEmpty(logBean.lockMac)) {
            // Done last, so the stored MAC has no separators: "AA:BB:CC" becomes "AABBCC".
            logBean.lockMac = logBean.lockMac.replaceAll(":", "");
        }

        return logBean;
    }


    public static void reportKeyLog(Context context, ConciseNfcKey key, boolean reportLog) {

        if (key == null) {
            return;
        }

        if (!TextUtils.isEmpty(key.errorMessage)) {
            // The notification does not depend on reportLog. Its text reads "app name:error", and
            // tapping it opens MainActivity on tab 0, once only, through FLAG_ONE_SHOT.
            String appName = context.getString(R.string.terminus_app_name);
            String msg = joinMessage(appName, key.errorMessage);

            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("extra.change_tab", 0);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1111, intent, PendingIntent.FLAG_ONE_SHOT);
            NotificationHelper.showNotification(context, 0, msg, appName, key.errorMessage, pendingIntent, 1111);
        }

        if (reportLog) {
            KeyLogBean logBean = buildKeyLog(key, context);
            // 2003 marks a successful unlock and 4001 a failed one. The createTime, the result and
            // the JSON of the whole bean are queued together in one DBKeyLogBean.
            logBean.result = key.openDoorSuccess ? 2003 : 4001;

            try {

                ReportManager reportManager = ReportManager.getInstance(context);
                reportManager.submit(new DBKeyLogBean(logBean.createTime, logBean.result, JsonBridge.getGson().toJson(logBean)));

            } catch (Exception ex) {
                ex.printStackTrace();
                Logger.error("NfcLibrary", "report error", ex);
            } finally {
                // Placed in finally, so the analytics event is sent even when submitting the log
                // throws.
                String result = key.openDoorSuccess ? "成功" : "失败";
                Analytics.onEvent(TerminusApplication.getInstance(), "NFC_Unlock", result);
            }
        }
    }


    private static String joinMessage(String appName, String message) {
        // An empty message gives the app name alone.
        return TextUtils.isEmpty(message) ? appName : (appName + ":" + message);
    }
}
