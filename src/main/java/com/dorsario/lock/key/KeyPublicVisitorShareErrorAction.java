/*
 * Passes each value received by this Action1, cast to Throwable, to the public visitor-share
 * fragment's onLoadError3.
 */
package com.dorsario.lock.key;


import rx.functions.Action1;

final class KeyPublicVisitorShareErrorAction implements Action1 {
    private final KeyPublicVisitorShareFragment fragment;

    private KeyPublicVisitorShareErrorAction(KeyPublicVisitorShareFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(KeyPublicVisitorShareFragment fragment) {
        return new KeyPublicVisitorShareErrorAction(fragment);
    }

    @Override
    public void call(Object value) {
        // A value of any other type throws ClassCastException here.
        this.fragment.onLoadError3((Throwable)value);
    }
}
