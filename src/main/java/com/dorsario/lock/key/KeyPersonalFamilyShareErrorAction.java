/*
 * Rx Action1 that passes each received value, cast to Throwable, to the personal family-share
 * fragment's onLoadError3.
 */
package com.dorsario.lock.key;


import rx.functions.Action1;

final class KeyPersonalFamilyShareErrorAction implements Action1 {
    private final KeyPersonalFamilyShareFragment fragment;

    private KeyPersonalFamilyShareErrorAction(KeyPersonalFamilyShareFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(KeyPersonalFamilyShareFragment fragment) {
        return new KeyPersonalFamilyShareErrorAction(fragment);
    }

    @Override
    public void call(Object value) {
        // A non-Throwable value throws ClassCastException here.
        this.fragment.onLoadError3((Throwable)value);
    }
}
