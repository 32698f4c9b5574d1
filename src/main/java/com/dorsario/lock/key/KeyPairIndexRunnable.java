package com.dorsario.lock.key;


/**
 * Captures the error code of the second pairing step so the fragment's onPairError receives it
 * later when the task runs on whatever thread executes it.
 */
final class KeyPairIndexRunnable implements Runnable {
    private final KeyPairFragment fragment;
    private final int position;

    private KeyPairIndexRunnable(KeyPairFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    public static Runnable create(KeyPairFragment fragment, int position) {
        return new KeyPairIndexRunnable(fragment, position);
    }

    @Override
    public void run() {
        // The code is the value given to create, fixed for the life of this task.
        this.fragment.onPairError(this.position);
    }
}
