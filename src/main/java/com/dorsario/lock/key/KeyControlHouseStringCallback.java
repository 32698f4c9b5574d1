/*
 * Narrows the raw Action1 value to String before KeyControlHouseFragment sees it, so the stream
 * this is subscribed to must emit strings.
 */
package com.dorsario.lock.key;


import rx.functions.Action1;

/**
 * Callback that hands the delete request's answer to onHouseDeleted.
 */
final class KeyControlHouseStringCallback implements Action1 {
    private final KeyControlHouseFragment arg$1;

    private KeyControlHouseStringCallback(KeyControlHouseFragment keyControlHouseFragment) {
        this.arg$1 = keyControlHouseFragment;
    }

    public static Action1 lambdaFactory$(KeyControlHouseFragment keyControlHouseFragment) {
        return new KeyControlHouseStringCallback(keyControlHouseFragment);
    }

    @Override // rx.functions.Action1
    public void call(Object obj) {
        // A non-String emission, such as an Integer, throws ClassCastException here before
        // onHouseDeleted runs; null passes the cast.
        this.arg$1.onHouseDeleted((String) obj);
    }
}
