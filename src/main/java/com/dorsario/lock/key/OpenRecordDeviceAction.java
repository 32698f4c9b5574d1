/*
 * Runnable that holds one LockResult from creation and, when run, hands it to the host's
 * onLockResult. The result therefore reaches the host on whichever thread runs this task.
 */
package com.dorsario.lock.key;

import com.dorsario.lock.library.LockResult;


final class OpenRecordDeviceAction implements Runnable {
    private final KeyOpenRecordFragment$1 host;

    private final LockResult state;

    private OpenRecordDeviceAction(final KeyOpenRecordFragment$1 host, final LockResult state) {
        this.host = host;
        this.state = state;
    }

    public static Runnable create(final KeyOpenRecordFragment$1 host, final LockResult state) {
        return new OpenRecordDeviceAction(host, state);
    }

    @Override
    public void run() {
        host.onLockResult(state);
    }
}
