/*
 * Passes each value received by this Action1, cast to Throwable, to the public family-share
 * fragment's onLoadError3.
 */
package com.dorsario.lock.key;


import rx.functions.Action1;

final class KeyPublicFamilyShareErrorAction implements Action1 {
    private final KeyPublicFamilyShareFragment fragment;

    private KeyPublicFamilyShareErrorAction(KeyPublicFamilyShareFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(KeyPublicFamilyShareFragment fragment) {
        return new KeyPublicFamilyShareErrorAction(fragment);
    }

    @Override
    public void call(Object value) {
        // Non-Throwable values fail here with ClassCastException before reaching the fragment.
        this.fragment.onLoadError3((Throwable)value);
    }
}
