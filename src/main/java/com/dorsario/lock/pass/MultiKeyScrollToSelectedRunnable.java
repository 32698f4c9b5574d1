/*
 * Wraps MultiKeyPassFragment.scrollToSelectedCard in a Runnable so the scroll can wait for a later
 * frame. The fragment stays strongly referenced until then. Instances are obtained through create.
 */
package com.dorsario.lock.pass;

/**
 * Runnable that calls the fragment's scrollToSelectedCard method, so the scroll can be posted later.
 */
final class MultiKeyScrollToSelectedRunnable implements Runnable {

    private final MultiKeyPassFragment fragment;

    private MultiKeyScrollToSelectedRunnable(MultiKeyPassFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(MultiKeyPassFragment fragment) {
        return new MultiKeyScrollToSelectedRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.scrollToSelectedCard();
    }
}
