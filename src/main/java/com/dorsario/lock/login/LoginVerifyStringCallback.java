package com.dorsario.lock.login;

import rx.functions.Action1;

/**
 * Passes a String response to LoginVerifyDeviceFragment.onVerifyCodeSent. Any other type fails
 * the cast.
 */
final class LoginVerifyStringCallback implements Action1 {
    private final LoginVerifyDeviceFragment fragment;

    private LoginVerifyStringCallback(final LoginVerifyDeviceFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(LoginVerifyDeviceFragment fragment) {
        return new LoginVerifyStringCallback(fragment);
    }

    @Override
    public void call(Object o) {
        fragment.onVerifyCodeSent((String)o);
    }

}
