/*
 * Creates a new ReportAdapter each time ReportManager handles or resumes a report type.
 */
package com.dorsario.lock.library.report;

import android.os.Parcelable;

public interface ReportAdapterFactory<T extends Parcelable> {
    ReportAdapter<T> createAdapter();
}
