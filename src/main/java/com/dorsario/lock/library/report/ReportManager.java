/*
 * Routes Parcelable reports to the adapter registered for their class and uploads stored reports
 * when the network type is not 0. submit hands a report to ReportService, which calls handle to
 * store it and push up to 20 pending records. ReportService calls resumeUpload for each registered
 * class, which chooses between all records, a batch or a subset. Per-class SharedPreferences
 * entries keep the time and network type of the last successful resume upload. Records are deleted
 * only after upload returns true.
 */
package com.dorsario.lock.library.report;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;

import com.dorsario.lock.library.util.NetworkUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportManager<T extends Parcelable> {

    /**
     * Built once from the first Context given to getInstance; Contexts passed later are ignored.
     */
    private static ReportManager instance;

    /**
     * Package-visible because ReportService iterates it; keys are report classes, which handle
     * matches against the report's exact getClass().
     */
    Map<Class<?>, ReportAdapterFactory<T>> adapterFactories = new HashMap<>();


    private final Context ctx;
    private SharedPreferences preferences;


    public static ReportManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ReportManager.class) {
                if (instance == null) {
                    instance = new ReportManager(context);
                }
            }
        }
        return instance;
    }

    private ReportManager(Context context) {
        // Keeps the application Context, so the singleton does not hold on to whatever component
        // first called getInstance.
        this.ctx = context.getApplicationContext();
    }

    public void register(Class<T> clazz, ReportAdapterFactory<T> reportFactory) {
        // The first factory registered for a class wins; later registrations for that class are
        // silently ignored.
        if (!adapterFactories.containsKey(clazz)) {
            adapterFactories.put(clazz, reportFactory);
        }
    }

    ReportAdapter<T> getAdapter(Class<?> clazz) {
        ReportAdapterFactory<T> factory = adapterFactories.get(clazz);
        if (factory == null) {
            throw new RuntimeException("do you have register ReportAdapterFactory for " + clazz.getName());
        }
        // Each call builds a new adapter, so adapters share only what their factory or store
        // shares.
        return factory.createAdapter();
    }

    /**
     * The unchecked cast holds because the adapter was looked up by the object's own class.
     */
    void handle(Parcelable parcelable) {
        @SuppressWarnings({"unchecked", "rawtypes"})
        ReportAdapter<T> adapter = getAdapter(parcelable.getClass());
        adapter.add((T) parcelable);
        // Right after storing, up to 20 pending records are sent without updating the stored
        // timestamp or network type.
        uploadPending(adapter);
    }

    void resumeUpload(Class<?> clazz, ReportAdapter<T> adapter) {
        SharedPreferences pref = getPreferences();

        int networkType = NetworkUtil.getNetworkType(ctx);
        // A network type of 0 skips the whole resume step and leaves the preferences unchanged.
        if (networkType != 0) {

            // Keys are the class name plus a suffix; both values default to 0 until a resume
            // upload for that class succeeds.
            long lastUploadTime = pref.getLong(clazz.getName() + "_timestamp", 0);
            int lastNetworkType = pref.getInt(clazz.getName() + "_network_type", 0);
            boolean isUploadDue = adapter.isUploadDue(lastUploadTime, lastNetworkType);

            List<T> reports = null;

            if (adapter.isNetworkSensitive()) {// 需要判断网络类型

                // For LockLogAdapter, type 1 now or a due interval loads everything; otherwise
                // only the loadAllImport records are sent.
                if (networkType == 1 || isUploadDue) {// 符合条件（1.当前连接wifi 或者 2.触达上传时间预设）
                    reports = adapter.loadAll();
                } else {
                    reports = adapter.loadAllImport();
                }

            } else {// 不需要判断网络类型

                // Adapters that are not network-sensitive send nothing until due, then send all
                // records on type 1 or a batch of 10 on other types.
                if (isUploadDue) {// 符合条件（当前是预设定的上传时间）

                    if (networkType == 1) {// 当前为wifi
                        reports = adapter.loadAll();
                    } else {
                        reports = adapter.loadBatch(10);
                    }
                }
            }

            if (reports != null) {
                if (reports.size() > 0) {
                    // Only a successful upload deletes exactly the sent list and stores the
                    // current time and network type, which the next isUploadDue call reads.
                    if (adapter.upload(reports)) {
                        adapter.delete(reports);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putLong(clazz.getName() + "_timestamp", System.currentTimeMillis());
                        editor.putInt(clazz.getName() + "_network_type", networkType);
                        editor.apply();
                    }
                }
            }
        }
    }

    void uploadPending(ReportAdapter<T> adapter) {
        int networkType = NetworkUtil.getNetworkType(ctx);
        if (networkType == 0) {
            return;
        }
        // At most 20 records go per call; the rest wait for later records or a resume.
        List<T> reports = adapter.loadBatch(20);
        if (reports != null && reports.size() > 0) {
            if (adapter.upload(reports)) {
                adapter.delete(reports);
            }
        }
    }

    SharedPreferences getPreferences() {
        if (preferences == null) {
            // Opened lazily on first use and then reused.
            preferences = ctx.getSharedPreferences("report_preference", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * 提交上报数据
     */
    public void submit(Parcelable data) {
        Intent intent = new Intent(ctx, ReportService.class);
        intent.setAction("com.dorsario.lock.library.action.REPORT");
        intent.putExtra("extra.data", data);
        // Sends the report to ReportService, so storing and uploading run on its worker thread
        // rather than the caller's.
        ctx.startService(intent);
    }
}
