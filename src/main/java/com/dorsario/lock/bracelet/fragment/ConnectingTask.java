/*
 * Wraps a single call to setConnecting on the object given to create, so BraceletViewUtils can run
 * it as a UiRunnable; the target is fixed when the task is built.
 */
package com.dorsario.lock.bracelet.fragment;

import com.dorsario.lock.bracelet.helper.BraceletViewUtils;

final class ConnectingTask implements BraceletViewUtils.UiRunnable {
    private final BraceletInfoFragment$12 fragment;

    private ConnectingTask(BraceletInfoFragment$12 fragment) {
        this.fragment = fragment;
    }

    public static BraceletViewUtils.UiRunnable create(BraceletInfoFragment$12 fragment){
        return new ConnectingTask(fragment);
    }

    @Override
    public void run() {
        // Takes no arguments; it only switches the callback into its connecting state.
        fragment.setConnecting();
    }
}
