package com.dorsario.lock.login;

import rx.functions.Action1;

/**
 * Passes the emitted value through uncast, so any type reaches onVerifyCodeSent.
 */
final class LoginVerifyCodeSentAction implements Action1 {
    private final LoginFragment fragment;

    private LoginVerifyCodeSentAction(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(LoginFragment fragment) {
        return new LoginVerifyCodeSentAction(fragment);
    }

    @Override
    public void call(Object arg) {
        fragment.onVerifyCodeSent(arg);
    }
}
