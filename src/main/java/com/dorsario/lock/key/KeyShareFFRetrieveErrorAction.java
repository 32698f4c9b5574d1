/*
 * Casts each received value to Throwable and passes it to the retrieve fragment's
 * onRetrieveFailed, the same handler its fail action uses.
 */
package com.dorsario.lock.key;


import rx.functions.Action1;

final class KeyShareFFRetrieveErrorAction implements Action1 {
    private final KeyShareFFRetrieveFragment fragment;

    private KeyShareFFRetrieveErrorAction(KeyShareFFRetrieveFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(KeyShareFFRetrieveFragment fragment) {
        return new KeyShareFFRetrieveErrorAction(fragment);
    }

    @Override
    public void call(Object value) {
        this.fragment.onRetrieveFailed((Throwable)value);
    }
}
