/*
 * Holds one lock result from creation until run, then hands it to the record fragment's
 * handleOperationResult, so the result can be delivered later on whichever thread runs the task.
 */
package com.dorsario.lock.key;

import com.dorsario.lock.library.LockResult;


final class KeyPairRecordRunnable implements Runnable {
    private final KeyPairRecordFragment fragment;
    private final LockResult result;

    private KeyPairRecordRunnable(KeyPairRecordFragment fragment, LockResult result) {
        this.fragment = fragment;
        this.result = result;
    }

    public static Runnable create(KeyPairRecordFragment fragment, LockResult result) {
        return new KeyPairRecordRunnable(fragment, result);
    }

    @Override
    public void run() {
        this.fragment.handleOperationResult(this.result);
    }
}
