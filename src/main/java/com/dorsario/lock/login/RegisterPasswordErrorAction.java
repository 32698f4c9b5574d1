/*
 * Error callback for the password registration screen: the Throwable is cast and passed to
 * RegisterPasswordFragment.onResetPasswordError; a non-Throwable emission throws
 * ClassCastException.
 */
package com.dorsario.lock.login;

import rx.functions.Action1;

final class RegisterPasswordErrorAction implements Action1 {
    private final RegisterPasswordFragment fragment;

    private RegisterPasswordErrorAction(RegisterPasswordFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(RegisterPasswordFragment fragment) {
        return new RegisterPasswordErrorAction(fragment);
    }

    @Override
    public void call(Object arg) {
        fragment.onResetPasswordError((Throwable) arg);
    }
}
