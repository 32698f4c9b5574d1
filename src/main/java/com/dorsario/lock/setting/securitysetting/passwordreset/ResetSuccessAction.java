package com.dorsario.lock.setting.securitysetting.passwordreset;

import rx.functions.Action1;

/**
 * Passes the String result of a successful forgetPassword request to
 * PasswordNewFragment.onResetSuccess, which logs the user out and sends them to login.
 */
final class ResetSuccessAction implements Action1 {
    private final PasswordNewFragment fragment;

    private ResetSuccessAction(PasswordNewFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(PasswordNewFragment fragment) {
        return new ResetSuccessAction(fragment);
    }

    @Override
    public void call(Object ignored) {
        fragment.onResetSuccess((String)ignored);
    }
}
