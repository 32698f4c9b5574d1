/*
 * Wraps a call to DefaultPassFragment.clearSearchAnimation in a Runnable so that it can go onto a
 * handler queue. The fragment is held strongly until the runnable is run or dropped. create is the
 * only way to build one.
 */
package com.dorsario.lock.pass;

/**
 * Runnable that calls the fragment's clearSearchAnimation method, so it can be posted or delayed.
 */
final class DefaultPassClearSearchRunnable implements Runnable {

    private final DefaultPassFragment fragment;

    private DefaultPassClearSearchRunnable(DefaultPassFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(DefaultPassFragment fragment) {
        return new DefaultPassClearSearchRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.clearSearchAnimation();
    }
}
