package com.dorsario.lock.key;


/**
 * Captures a record position at creation and hands it to the record fragment when the task runs.
 */
final class KeyPairRecordIndexRunnable implements Runnable {
    private final KeyPairRecordFragment fragment;
    private final int position;

    private KeyPairRecordIndexRunnable(KeyPairRecordFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    public static Runnable create(KeyPairRecordFragment fragment, int position) {
        return new KeyPairRecordIndexRunnable(fragment, position);
    }

    @Override
    public void run() {
        // The position is fixed when the task is built and cannot change before run.
        this.fragment.onRecordPosition(this.position);
    }
}
