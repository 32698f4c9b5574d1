package com.dorsario.lock.login;

import rx.functions.Action1;

/**
 * Passes a String response to RegisterLiteFragment.onVerifyCodeSent. Any other type fails the
 * cast.
 */
final class RegisterLiteTextCallback implements Action1 {
    private final RegisterLiteFragment fragment;

    private RegisterLiteTextCallback(final RegisterLiteFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(RegisterLiteFragment fragment) {
        return new RegisterLiteTextCallback(fragment);
    }

    @Override
    public void call(Object o) {
        fragment.onVerifyCodeSent((String)o);
    }

}
