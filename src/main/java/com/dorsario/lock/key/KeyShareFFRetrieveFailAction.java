/*
 * Passes each received value, cast to Throwable, to the retrieve fragment's onRetrieveFailed.
 */
package com.dorsario.lock.key;


import rx.functions.Action1;

final class KeyShareFFRetrieveFailAction implements Action1 {
    private final KeyShareFFRetrieveFragment fragment;

    private KeyShareFFRetrieveFailAction(KeyShareFFRetrieveFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(KeyShareFFRetrieveFragment fragment) {
        return new KeyShareFFRetrieveFailAction(fragment);
    }

    @Override
    public void call(Object value) {
        // Non-Throwable values throw ClassCastException here.
        this.fragment.onRetrieveFailed((Throwable)value);
    }
}
