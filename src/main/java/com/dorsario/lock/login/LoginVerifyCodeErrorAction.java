package com.dorsario.lock.login;

import rx.functions.Action1;

/**
 * Passes the emitted value through uncast, so any type reaches onVerifyCodeError.
 */
final class LoginVerifyCodeErrorAction implements Action1 {
    private final LoginFragment fragment;

    private LoginVerifyCodeErrorAction(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(LoginFragment fragment) {
        return new LoginVerifyCodeErrorAction(fragment);
    }

    @Override
    public void call(Object arg) {
        fragment.onVerifyCodeError(arg);
    }
}
