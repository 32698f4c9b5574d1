package com.dorsario.lock.key;


import rx.functions.Action1;

/**
 * Stateless error handler shared as one instance; it forwards the Throwable to the static
 * ignoreError, which drops it.
 */
final class NearbyBaseErrorHandler implements Action1 {
    private static final NearbyBaseErrorHandler INSTANCE = new NearbyBaseErrorHandler();

    private NearbyBaseErrorHandler() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object o) {
        KeyNearbyBaseFragment.ignoreError((Throwable) o);
    }
}
