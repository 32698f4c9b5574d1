/*
 * Hands each received value to the retrieve fragment's onRetrieveSuccess after casting it to
 * String.
 */
package com.dorsario.lock.key;


import rx.functions.Action1;

final class KeyShareFFRetrieveStringAction implements Action1 {
    private final KeyShareFFRetrieveFragment fragment;

    private KeyShareFFRetrieveStringAction(KeyShareFFRetrieveFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(KeyShareFFRetrieveFragment fragment) {
        return new KeyShareFFRetrieveStringAction(fragment);
    }

    @Override
    public void call(Object value) {
        // Other types throw ClassCastException; null reaches onRetrieveSuccess as null.
        this.fragment.onRetrieveSuccess((String)value);
    }
}
