package com.dorsario.lock.pass;

/**
 * Runnable that calls the fragment's playSearchPulseAnimation method, so the retry can be posted or delayed.
 */
final class DefaultPassRetryRunnable implements Runnable {

    private final DefaultPassFragment fragment;

    private DefaultPassRetryRunnable(DefaultPassFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(DefaultPassFragment fragment) {
        return new DefaultPassRetryRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.playSearchPulseAnimation();
    }
}
