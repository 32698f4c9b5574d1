package com.dorsario.lock.key;

import com.dorsario.lock.library.response.PairLockResponse;


/**
 * Delivers one pair-lock response to the handler object when the task runs, keeping the response
 * captured at creation.
 */
final class KeyPairFetchRunnable implements Runnable {
    private final KeyPairFragment$1 fragment;
    private final PairLockResponse item;

    private KeyPairFetchRunnable(KeyPairFragment$1 fragment, PairLockResponse item) {
        this.fragment = fragment;
        this.item = item;
    }

    public static Runnable create(KeyPairFragment$1 fragment, PairLockResponse item) {
        return new KeyPairFetchRunnable(fragment, item);
    }

    @Override
    public void run() {
        // The response is passed as captured; a null captured at creation reaches the handler as
        // null.
        this.fragment.onPairResponse(this.item);
    }
}
