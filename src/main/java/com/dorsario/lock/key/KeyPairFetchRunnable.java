package com.dorsario.lock.key;

import com.dorsario.lock.library.response.PairLockResponse;


/**
 * Delivers one pair-lock response to the fragment when the task runs, keeping the response
 * captured at creation: the loading dialog closes and onPairSuccess gets the response.
 */
final class KeyPairFetchRunnable implements Runnable {
    private final KeyPairFragment fragment;
    private final PairLockResponse item;

    private KeyPairFetchRunnable(KeyPairFragment fragment, PairLockResponse item) {
        this.fragment = fragment;
        this.item = item;
    }

    public static Runnable create(KeyPairFragment fragment, PairLockResponse item) {
        return new KeyPairFetchRunnable(fragment, item);
    }

    @Override
    public void run() {
        // The response is passed as captured; a null captured at creation reaches the handler as
        // null.
        this.fragment.hideLoading();
        this.fragment.onPairSuccess(this.item);
    }
}
