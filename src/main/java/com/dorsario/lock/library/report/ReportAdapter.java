/*
 * Contract a report type meets so ReportManager can store, select, upload and delete its
 * Parcelable records and decide when a full upload is due.
 */
package com.dorsario.lock.library.report;

import android.os.Parcelable;

import java.util.List;

public interface ReportAdapter<T extends Parcelable> {
    void add(T t);
    List<T> loadBatch(int batch);
    List<T> loadAll();
    List<T> loadAllImport();
    void delete(List<T> datas);
    boolean upload(List<T> datas);
    boolean isUploadDue(long lastUploadTime, int lastNetworkType);
    boolean isNetworkSensitive();
}
