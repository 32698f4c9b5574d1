/*
 * Forwards each received value, cast to String, to the visitor-share fragment's onRevokeSuccess.
 */
package com.dorsario.lock.key;


import rx.functions.Action1;

final class KeyPersonalVisitorShareStringAction implements Action1 {
    private final KeyPersonalVisitorShareFragment fragment;

    private KeyPersonalVisitorShareStringAction(KeyPersonalVisitorShareFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(KeyPersonalVisitorShareFragment fragment) {
        return new KeyPersonalVisitorShareStringAction(fragment);
    }

    @Override
    public void call(Object value) {
        // The cast rejects non-String values with ClassCastException; null reaches onRevokeSuccess
        // as null.
        this.fragment.onRevokeSuccess((String)value);
    }
}
