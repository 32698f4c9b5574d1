/*
 * Hands each received value to the public family-share fragment's onRevokeSuccess uncast, so any
 * type, including null, reaches it.
 */
package com.dorsario.lock.key;


import rx.functions.Action1;

final class KeyPublicFamilyShareObjectAction implements Action1 {
    private final KeyPublicFamilyShareFragment fragment;

    private KeyPublicFamilyShareObjectAction(KeyPublicFamilyShareFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(KeyPublicFamilyShareFragment fragment) {
        return new KeyPublicFamilyShareObjectAction(fragment);
    }

    @Override
    public void call(Object value) {
        this.fragment.onRevokeSuccess(value);
    }
}
