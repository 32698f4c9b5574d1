/*
 * Routes an RxJava error signal to KeyControlHouseFragment; it differs from
 * KeyControlHouseFailureCallback only in which fragment method it calls.
 */
package com.dorsario.lock.key;


import rx.functions.Action1;

/**
 * Error callback that forwards a failed request to the fragment's onRequestError.
 */
final class KeyControlHouseErrorCallback implements Action1 {
    private final KeyControlHouseFragment arg$1;

    private KeyControlHouseErrorCallback(KeyControlHouseFragment keyControlHouseFragment) {
        this.arg$1 = keyControlHouseFragment;
    }

    public static Action1 lambdaFactory$(KeyControlHouseFragment keyControlHouseFragment) {
        return new KeyControlHouseErrorCallback(keyControlHouseFragment);
    }

    @Override // rx.functions.Action1
    public void call(Object obj) {
        // Action1 is raw, so the value arrives as Object and is cast to Throwable; any other type
        // throws ClassCastException here.
        this.arg$1.onRequestError((Throwable) obj);
    }
}
