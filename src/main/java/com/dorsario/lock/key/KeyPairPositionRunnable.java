package com.dorsario.lock.key;


/**
 * Captures an error code at creation time so the fragment's onPairError shows it when the task
 * runs later.
 */
final class KeyPairPositionRunnable implements Runnable {
    private final KeyPairFragment fragment;
    private final int position;

    private KeyPairPositionRunnable(KeyPairFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    public static Runnable create(KeyPairFragment fragment, int position) {
        return new KeyPairPositionRunnable(fragment, position);
    }

    @Override
    public void run() {
        // Uses the position fixed at construction, not any value current when run executes.
        this.fragment.onPairError(this.position);
    }
}
