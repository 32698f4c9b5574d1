package com.dorsario.lock.login;

import rx.functions.Action1;

/**
 * Callback for a sent verification code, delivered as a String; any other type fails the cast.
 */
final class RegisterVerifyMessageAction implements Action1 {
    private final RegisterVerifyFragment fragment;

    private RegisterVerifyMessageAction(RegisterVerifyFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(RegisterVerifyFragment fragment) {
        return new RegisterVerifyMessageAction(fragment);
    }

    @Override
    public void call(Object arg) {
        fragment.onVerifyCodeSent((String) arg);
    }
}
