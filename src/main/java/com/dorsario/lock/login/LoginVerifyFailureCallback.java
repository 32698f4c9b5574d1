/*
 * Instances come only from create, because the constructor is private, and each keeps one fragment
 * for its whole life; call does nothing beyond the cast and the hand-off to that fragment.
 */
package com.dorsario.lock.login;

import rx.functions.Action1;

/**
 * Forwards a Throwable to LoginVerifyDeviceFragment.onVerifyCodeRequestError. Any other type
 * fails the cast.
 */
final class LoginVerifyFailureCallback implements Action1 {
    private final LoginVerifyDeviceFragment fragment;

    private LoginVerifyFailureCallback(final LoginVerifyDeviceFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(LoginVerifyDeviceFragment fragment) {
        return new LoginVerifyFailureCallback(fragment);
    }

    @Override
    public void call(Object o) {
        fragment.onVerifyCodeRequestError((Throwable)o);
    }

}
