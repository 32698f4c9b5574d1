/*
 * Passes a String response received by an untyped Action1 to
 * RegisterLiteFragment.onVerifyCodeSuccess; the cast rejects other types, and create binds one
 * fragment.
 */
package com.dorsario.lock.login;

import rx.functions.Action1;

final class RegisterLiteStringCallback implements Action1 {
    private final RegisterLiteFragment fragment;

    private RegisterLiteStringCallback(final RegisterLiteFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(RegisterLiteFragment fragment) {
        return new RegisterLiteStringCallback(fragment);
    }

    @Override
    public void call(Object s) {
        fragment.onVerifyCodeSuccess((String)s);
    }

}
