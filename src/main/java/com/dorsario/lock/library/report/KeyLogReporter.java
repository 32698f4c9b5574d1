package com.dorsario.lock.library.report;

import android.content.Context;

/** Uploads the key logs LockConnector queues: the lock-log adapter under the name the connector registers. */
public class KeyLogReporter extends LockLogAdapterFactory {
    public KeyLogReporter(Context context) {
        super(context);
    }
}
