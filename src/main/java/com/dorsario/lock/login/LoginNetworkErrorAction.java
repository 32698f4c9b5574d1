/*
 * Error callback that casts the emitted value to Throwable and passes it to the login fragment's
 * onVerifyCodeRequestError; a non-Throwable value throws ClassCastException.
 */
package com.dorsario.lock.login;

import rx.functions.Action1;

final class LoginNetworkErrorAction implements Action1 {
    private final LoginFragment fragment;

    private LoginNetworkErrorAction(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(LoginFragment fragment) {
        return new LoginNetworkErrorAction(fragment);
    }

    @Override
    public void call(Object arg) {
        fragment.onVerifyCodeRequestError((Throwable) arg);
    }
}
