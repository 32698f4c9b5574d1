package com.dorsario.lock.login;

import rx.functions.Action1;

/**
 * Passes a String response to RegisterFragment.onVerifyCodeSent. Any other type fails the cast.
 */
final class RegisterStringCallback implements Action1 {
    private final RegisterFragment fragment;

    private RegisterStringCallback(final RegisterFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(RegisterFragment fragment) {
        return new RegisterStringCallback(fragment);
    }

    @Override
    public void call(Object s) {
        fragment.onVerifyCodeSent((String)s);
    }

}
