package com.dorsario.lock.key;

import com.dorsario.lock.library.LockResult;


/**
 * Runnable that carries one LockResult into the fragment's onResponse, so it can be
 * posted to another thread.
 */
final class NearbyPairDeviceAction implements Runnable {
    private final KeyNearbyPairFragment fragment;

    private final LockResult state;

    private NearbyPairDeviceAction(final KeyNearbyPairFragment fragment, final LockResult state) {
        this.fragment = fragment;
        this.state = state;
    }

    public static Runnable create(final KeyNearbyPairFragment fragment, final LockResult state) {
        return new NearbyPairDeviceAction(fragment, state);
    }

    @Override
    public void run() {
        fragment.onResponse(state);
    }
}
