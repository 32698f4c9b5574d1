package com.dorsario.lock.key;


import rx.functions.Action1;

/**
 * Stateless error handler shared as one instance; it forwards the Throwable to the static
 * onSearchError, which drops it.
 */
final class NearbyListErrorHandler implements Action1 {
    private static final NearbyListErrorHandler INSTANCE = new NearbyListErrorHandler();

    private NearbyListErrorHandler() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object o) {
        KeyNearbyListFragment.onSearchError((Throwable) o);
    }
}
