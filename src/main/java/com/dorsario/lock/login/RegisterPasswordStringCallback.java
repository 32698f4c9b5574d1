/*
 * Passes a String response received by an untyped Action1 to
 * RegisterPasswordFragment.onResetPasswordSuccess; the cast rejects any other type, and create
 * binds one fragment.
 */
package com.dorsario.lock.login;

import rx.functions.Action1;

final class RegisterPasswordStringCallback implements Action1 {
    private final RegisterPasswordFragment fragment;

    private RegisterPasswordStringCallback(final RegisterPasswordFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(RegisterPasswordFragment fragment) {
        return new RegisterPasswordStringCallback(fragment);
    }

    @Override
    public void call(Object s) {
        fragment.onResetPasswordSuccess((String)s);
    }

}
