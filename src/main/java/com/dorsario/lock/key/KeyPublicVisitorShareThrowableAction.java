/*
 * Casts each received value to Throwable for the public visitor-share fragment's handleError;
 * KeyPublicVisitorShareErrorAction sends errors to onLoadError3 instead.
 */
package com.dorsario.lock.key;


import rx.functions.Action1;

final class KeyPublicVisitorShareThrowableAction implements Action1 {
    private final KeyPublicVisitorShareFragment fragment;

    private KeyPublicVisitorShareThrowableAction(KeyPublicVisitorShareFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(KeyPublicVisitorShareFragment fragment) {
        return new KeyPublicVisitorShareThrowableAction(fragment);
    }

    @Override
    public void call(Object value) {
        this.fragment.handleError((Throwable)value);
    }
}
