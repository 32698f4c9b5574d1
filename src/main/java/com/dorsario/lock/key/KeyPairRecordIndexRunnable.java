package com.dorsario.lock.key;


/**
 * Captures an error code at creation and hands it to the record fragment's onLoadError when the task runs.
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
        this.fragment.onLoadError(this.position);
    }
}
