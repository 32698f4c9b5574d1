/*
 * Runs report work off the main thread: IntentService passes each intent to onHandleIntent one at
 * a time on its worker thread. A REPORT intent carries one Parcelable in extra.data for
 * ReportManager.handle. A RESUME_REPORT intent makes ReportManager retry uploads for every
 * registered report class, each through a freshly created adapter.
 */
package com.dorsario.lock.library.report;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcelable;

import java.util.Iterator;
import java.util.Map;

public class ReportService extends IntentService {

    public ReportService() {
        super("ReportService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ReportManager reportManager = ReportManager.getInstance(this);
        if ("com.dorsario.lock.library.action.REPORT".equals(intent.getAction())) {
            Parcelable parcelableExtra = intent.getParcelableExtra("extra.data");
            reportManager.handle(parcelableExtra);
        }
        if ("com.dorsario.lock.library.action.RESUME_REPORT".equals(intent.getAction())) {
            for (Iterator iterator = reportManager.adapterFactories.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry entry = (Map.Entry) iterator.next();
                ReportAdapterFactory factory = (ReportAdapterFactory) entry.getValue();
                reportManager.resumeUpload((Class) entry.getKey(), factory.createAdapter());
            }
        }
    }
}
