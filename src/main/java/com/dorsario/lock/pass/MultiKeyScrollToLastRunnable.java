/*
 * Defers MultiKeyPassFragment.scrollToLastCard by wrapping it in a Runnable for a handler or view
 * post. A strong fragment reference lives until it runs. Only create builds instances.
 */
package com.dorsario.lock.pass;

/**
 * Runnable that calls the fragment's scrollToLastCard method, so the scroll can be posted later.
 */
final class MultiKeyScrollToLastRunnable implements Runnable {

    private final MultiKeyPassFragment fragment;

    private MultiKeyScrollToLastRunnable(MultiKeyPassFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(MultiKeyPassFragment fragment) {
        return new MultiKeyScrollToLastRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.scrollToLastCard();
    }
}
