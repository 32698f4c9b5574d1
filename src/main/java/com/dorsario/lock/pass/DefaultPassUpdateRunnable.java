package com.dorsario.lock.pass;

/**
 * Runnable that calls the fragment's refreshOpenDoorButton method, so the refresh can be posted later.
 */
final class DefaultPassUpdateRunnable implements Runnable {

    private final DefaultPassFragment fragment;

    private DefaultPassUpdateRunnable(DefaultPassFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(DefaultPassFragment fragment) {
        return new DefaultPassUpdateRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.refreshOpenDoorButton();
    }
}
