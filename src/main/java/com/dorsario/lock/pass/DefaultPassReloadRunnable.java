package com.dorsario.lock.pass;

/**
 * Runnable that calls the fragment's clearSearchAnimation method, so the reload can be posted or delayed.
 */
final class DefaultPassReloadRunnable implements Runnable {

    private final DefaultPassFragment fragment;

    private DefaultPassReloadRunnable(DefaultPassFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(DefaultPassFragment fragment) {
        return new DefaultPassReloadRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.clearSearchAnimation();
    }
}
