package com.dorsario.lock.pass;

/**
 * Runnable that calls the fragment's scrollToLastCard method, so pending work runs when posted.
 */
final class MultiKeyPendingRunnable implements Runnable {

    private final MultiKeyPassFragment fragment;

    private MultiKeyPendingRunnable(MultiKeyPassFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(MultiKeyPassFragment fragment) {
        return new MultiKeyPendingRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.scrollToLastCard();
    }
}
