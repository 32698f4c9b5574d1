/*
 * Keeps lock-open log beans in the KeyReportDb store and sends them to the server path
 * /LockOpenLog/Upload. The factory's constructor stores the Context in a static field. Every
 * LockLogAdapter reads that field when it is created and again each time it uploads, so a factory
 * must exist before any adapter is used. ReportManager drives each adapter: add stores a record, a
 * load method picks records, upload sends them, and delete removes them only after upload returned
 * true. isUploadDue and isNetworkSensitive tell ReportManager which load method to use.
 */
package com.dorsario.lock.library.report;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dorsario.lock.library.LockManager;
import com.dorsario.lock.library.DeviceFoundNotifier;
import com.dorsario.lock.library.db.KeyReportDb;
import com.dorsario.lock.library.domain.DBKeyLogBean;
import com.dorsario.lock.library.util.ServerRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LockLogAdapterFactory implements ReportAdapterFactory<DBKeyLogBean> {
    /**
     * Static, so the most recently built factory's Context is the one every adapter uploads with,
     * including adapters created earlier.
     */
    private static Context mContext;

    public LockLogAdapterFactory(Context ctx) {
        mContext = ctx;
    }

    @Override
    public ReportAdapter<DBKeyLogBean> createAdapter() {
        return new LockLogAdapter();
    }

    /**
     * Holds nothing but the store handle, and ReportManager builds a new instance for each handle
     * or resume call, so no state survives between uploads.
     */
    private static class LockLogAdapter implements ReportAdapter<DBKeyLogBean> {

        private KeyReportDb dbAdapter;

        public LockLogAdapter() {
            this.dbAdapter = KeyReportDb.getInstance(mContext);
        }

        @Override
        public void add(DBKeyLogBean data) {
            insert(data);
        }

        public void insert(DBKeyLogBean bean) {
            if (LockManager.isLogEnabled()) {
                Log.i("LockLogReportAdapter", "begin add");
            }
            dbAdapter.insert(bean);
        }

        /**
         * Returns what queryLatest gives for the count; ReportManager asks for 20 after each new
         * record and for 10 in a due, non-network-sensitive resume.
         */
        @Override
        public List<DBKeyLogBean> loadBatch(int count) {
            return dbAdapter.queryLatest(count);
        }

        @Override
        public List<DBKeyLogBean> loadAll() {
            return dbAdapter.queryByTime();
        }

        @Override
        public List<DBKeyLogBean> loadAllImport() {
            // Chosen by ReportManager when a network-sensitive resume is neither on type 1 nor
            // due; the size log treats a null result as 0.
            List<DBKeyLogBean> list = dbAdapter.queryByResult();
            if (LockManager.isLogEnabled()) {
                Log.i("LockLogReportAdapter", "loadAllImport size: " + (list == null ? 0 : list.size()));
            }
            return list;
        }

        @Override
        public void delete(List<DBKeyLogBean> list) {
            if (LockManager.isLogEnabled()) {
                Log.i("LockLogReportAdapter", "delete LoginBean size: " + list.size());
            }
            dbAdapter.deleteRecords(list);
        }

        @Override
        public boolean upload(List<DBKeyLogBean> list) {
            if (LockManager.isLogEnabled()) {
                Log.i("LockLogReportAdapter", "begin upload lock log count: " + list.size());
            }
            // Stays false unless the server answers with a non-negative ErrorCode, and the outer
            // catch resets it on any exception, so ReportManager keeps the records for a later
            // try.
            boolean success = false;
            try {
                ApplicationInfo applicationInfo = null;
                try {
                    // Needed only for the TERMINUS_PRODCUTKEY meta-data entry; a lookup failure is
                    // printed and leaves applicationInfo null.
                    applicationInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                            PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // Each bean's data value is collected and sent as one string through
                // List.toString, so two values a and b become "[a, b]".
                List<Object> items = new ArrayList<>();
                for (DBKeyLogBean bean : list) {
                    items.add(bean.data);
                }

                String productKey = applicationInfo.metaData.getString("TERMINUS_PRODCUTKEY");
                Map<String, String> params = new HashMap<>();
                params.put("SystemVersion", Build.VERSION.RELEASE);
                params.put("EquipmentModel", Build.MODEL);
                params.put("CountryCode", "86");
                params.put("Items", items.toString());
                // Without a non-empty meta-data value the fixed source "tsl" is sent instead.
                if (!TextUtils.isEmpty(productKey)){
                    params.put("SDKSource", productKey);
                } else {
                    params.put("SDKSource", "tsl");
                }
                params.put("SDKVersion", "2.2.3");
                // MobileNo is added only when DeviceFoundNotifier returns a non-empty number.
                String mobileNo = DeviceFoundNotifier.getMobileNo(mContext);
                if (!TextUtils.isEmpty(mobileNo)){
                    params.put("MobileNo",mobileNo);
                }

                ServerRequest request = new ServerRequest("/LockOpenLog/Upload");
                String res = request.send(mContext, params);
                // A null or empty response leaves success false, so the records stay stored.
                if (!TextUtils.isEmpty(res)) {

                    if (LockManager.isLogEnabled()) {
                        Log.d("LockLogReportAdapter", "server response :" + res);
                    }
                    JSONObject object = new JSONObject(res);
                    // getInt throws when ErrorCode is missing, which the catch turns into a failed
                    // upload; ErrorCode 0 counts as success and -1 as failure.
                    int errorCode = object.getInt("ErrorCode");
                    success = errorCode >= 0;
                    if (LockManager.isLogEnabled()) {
                        if (success) {
                            Log.i("LockLogReportAdapter", "upload success size: " + list.size());
                        } else {
                            Log.i("LockLogReportAdapter", "upload lock log fail");
                        }
                    }

                    if (success) {
                        // The result broadcast goes out only after a successful upload whose Data
                        // field is a JSON object, and carries its string form in the "data" extra.
                        JSONObject jsonData = object.optJSONObject("Data");
                        if (jsonData == null) {
                            if (LockManager.isLogEnabled()) {
                                Log.d("LockLogReportAdapter", "no valid data, do not send broadcast");
                            }
                        } else {
                            Intent resultIntent = new Intent("com.dorsario.lock.library.report.RESULT");
                            resultIntent.putExtra("data", jsonData.toString());
                            mContext.sendBroadcast(resultIntent);
                        }
                    }
                }
            } catch (Exception e) {
                if (LockManager.isLogEnabled()) {
                    Log.w("LockLogReportAdapter", "upload lock log fail", e);
                }
                success = false;
            }
            return success;
        }

        @Override
        public boolean isUploadDue(long lastUploadTime, int lastNetworkType) {
            // The wait depends on the network type stored with the last successful resume upload:
            // type 1 waits 10 minutes, type 4 waits 5 minutes, and any other type, including the
            // default 0 before the first success, is never due.
            long currentTime = System.currentTimeMillis();
            int interval = 0;
            switch (lastNetworkType) {
                case 1:
                    interval = 10 * 60 * 1000;
                    break;
                case 4:
                    interval = 5 * 60 * 1000;
                    break;
                default:
                    return false;
            }

            // The comparison is strict: with type 1 and the last upload at t, the time t + 600000
            // ms is not due, while t + 600001 ms is.
            return currentTime - lastUploadTime > interval;
        }

        @Override
        public boolean isNetworkSensitive() {
            // True makes ReportManager load every record on type 1 or when due, and only the
            // loadAllImport records otherwise.
            return true;
        }
    }
}
