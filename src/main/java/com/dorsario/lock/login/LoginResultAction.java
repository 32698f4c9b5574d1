package com.dorsario.lock.login;

import rx.functions.Action1;

/**
 * Passes the emitted value through uncast, so any type reaches onLoginResult.
 */
final class LoginResultAction implements Action1 {
    private final LoginFragment fragment;

    private LoginResultAction(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(LoginFragment fragment) {
        return new LoginResultAction(fragment);
    }

    @Override
    public void call(Object arg) {
        fragment.onVerifyCodeError(arg);
    }
}
