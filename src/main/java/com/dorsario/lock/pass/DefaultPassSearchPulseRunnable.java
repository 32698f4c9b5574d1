/*
 * Puts DefaultPassFragment.playSearchPulseAnimation behind a Runnable so a view or handler can run
 * it later. The runnable keeps a strong reference to the fragment until then, and instances come
 * only from create.
 */
package com.dorsario.lock.pass;

/**
 * Runnable that calls the fragment's playSearchPulseAnimation method, so it can be posted or delayed.
 */
final class DefaultPassSearchPulseRunnable implements Runnable {

    private final DefaultPassFragment fragment;

    private DefaultPassSearchPulseRunnable(DefaultPassFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(DefaultPassFragment fragment) {
        return new DefaultPassSearchPulseRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.playSearchPulseAnimation();
    }
}
