/*
 * Passes each received value to the public visitor-share fragment's onRevokeSuccess with no cast,
 * so nothing here can fail on type.
 */
package com.dorsario.lock.key;


import rx.functions.Action1;

final class KeyPublicVisitorShareObjectAction implements Action1 {
    private final KeyPublicVisitorShareFragment fragment;

    private KeyPublicVisitorShareObjectAction(KeyPublicVisitorShareFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(KeyPublicVisitorShareFragment fragment) {
        return new KeyPublicVisitorShareObjectAction(fragment);
    }

    @Override
    public void call(Object value) {
        this.fragment.onRevokeSuccess(value);
    }
}
