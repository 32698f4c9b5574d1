/*
 * Casts each received value to Throwable and passes it to the public family-share fragment's
 * handleError, whereas KeyPublicFamilyShareErrorAction routes errors to onLoadError3.
 */
package com.dorsario.lock.key;


import rx.functions.Action1;

final class KeyPublicFamilyShareThrowableAction implements Action1 {
    private final KeyPublicFamilyShareFragment fragment;

    private KeyPublicFamilyShareThrowableAction(KeyPublicFamilyShareFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(KeyPublicFamilyShareFragment fragment) {
        return new KeyPublicFamilyShareThrowableAction(fragment);
    }

    @Override
    public void call(Object value) {
        this.fragment.handleError((Throwable)value);
    }
}
