/*
 * Wraps a single call to onConnected on the object given to create, so BraceletViewUtils can run
 * it as a UiRunnable; the target is fixed when the task is built.
 */
package com.dorsario.lock.bracelet.fragment;

import com.dorsario.lock.bracelet.helper.BraceletViewUtils;

final class ConnectedTask implements BraceletViewUtils.UiRunnable {
    private final BraceletInfoFragment$11 fragment;

    private ConnectedTask(BraceletInfoFragment$11 fragment) {
        this.fragment = fragment;
    }

    public static BraceletViewUtils.UiRunnable create(BraceletInfoFragment$11 fragment){
        return new ConnectedTask(fragment);
    }

    @Override
    public void run() {
        // Carries no data; it only tells the callback that the connection has been made.
        fragment.onConnected();
    }
}
