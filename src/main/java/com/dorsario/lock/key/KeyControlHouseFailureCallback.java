/*
 * RxJava error callback for KeyControlHouseFragment shaped like KeyControlHouseErrorCallback, so
 * swapping one for the other changes which fragment handler sees a failure.
 */
package com.dorsario.lock.key;


import rx.functions.Action1;

/**
 * Error callback that sends a failure to onHideFailed instead of onRequestError.
 */
final class KeyControlHouseFailureCallback implements Action1 {
    private final KeyControlHouseFragment arg$1;

    private KeyControlHouseFailureCallback(KeyControlHouseFragment keyControlHouseFragment) {
        this.arg$1 = keyControlHouseFragment;
    }

    public static Action1 lambdaFactory$(KeyControlHouseFragment keyControlHouseFragment) {
        return new KeyControlHouseFailureCallback(keyControlHouseFragment);
    }

    @Override // rx.functions.Action1
    public void call(Object obj) {
        // The value arrives as Object and is cast to Throwable; a value of any other type throws
        // ClassCastException before the fragment is reached.
        this.arg$1.onHideFailed((Throwable) obj);
    }
}
