package com.dorsario.lock.pass;

/**
 * Runnable that calls the fragment's scrollToSelectedCard method, so the refresh can be posted later.
 */
final class MultiKeyRefreshRunnable implements Runnable {

    private final MultiKeyPassFragment fragment;

    private MultiKeyRefreshRunnable(MultiKeyPassFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(MultiKeyPassFragment fragment) {
        return new MultiKeyRefreshRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.scrollToSelectedCard();
    }
}
