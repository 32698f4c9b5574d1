/*
 * A Runnable that, when run, asks MainPassFragment.popMultiKeyIfExpired to decide whether the
 * multi-key page goes. The fragment is kept strongly while it waits in a queue. The private
 * constructor leaves create as the only factory.
 */
package com.dorsario.lock.pass;

/**
 * Runnable that calls popMultiKeyIfExpired on the main pass fragment: the multi-key page is popped
 * once 15 seconds have passed since the last open.
 */
final class MainPassPopMultiKeyRunnable implements Runnable {

    private final MainPassFragment fragment;

    private MainPassPopMultiKeyRunnable(MainPassFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(MainPassFragment fragment) {
        return new MainPassPopMultiKeyRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.popMultiKeyIfExpired();
    }
}
