package com.dorsario.lock.pass;

/**
 * Runnable that calls popMultiKeyIfExpired on the main pass fragment; the name says refresh but it
 * only does that check.
 */
final class MainPassRefreshRunnable implements Runnable {

    private final MainPassFragment fragment;

    private MainPassRefreshRunnable(MainPassFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(MainPassFragment fragment) {
        return new MainPassRefreshRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.popMultiKeyIfExpired();
    }
}
