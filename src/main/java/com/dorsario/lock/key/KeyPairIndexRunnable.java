package com.dorsario.lock.key;


/**
 * Captures a position so the handler receives it later when the task runs on whatever thread
 * executes it.
 */
final class KeyPairIndexRunnable implements Runnable {
    private final KeyPairFragment$1 fragment;
    private final int position;

    private KeyPairIndexRunnable(KeyPairFragment$1 fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    public static Runnable create(KeyPairFragment$1 fragment, int position) {
        return new KeyPairIndexRunnable(fragment, position);
    }

    @Override
    public void run() {
        // The position is the value given to create, fixed for the life of this task.
        this.fragment.onPositionResult(this.position);
    }
}
