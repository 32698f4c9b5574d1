package com.dorsario.lock.pass;

/**
 * Runnable that calls the fragment's playGateAnimation method, so showing can be posted later.
 */
final class DefaultPassShowRunnable implements Runnable {

    private final DefaultPassFragment fragment;

    private DefaultPassShowRunnable(DefaultPassFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(DefaultPassFragment fragment) {
        return new DefaultPassShowRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.playGateAnimation();
    }
}
