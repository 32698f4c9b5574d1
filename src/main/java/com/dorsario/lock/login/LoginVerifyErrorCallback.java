/*
 * Routes a value from an untyped Action1 to LoginVerifyDeviceFragment.onWeChatLoginError; the
 * argument is cast to Throwable, so it must be one, and create wraps a single fragment.
 */
package com.dorsario.lock.login;

import rx.functions.Action1;

final class LoginVerifyErrorCallback implements Action1 {
    private final LoginVerifyDeviceFragment fragment;

    private LoginVerifyErrorCallback(final LoginVerifyDeviceFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(LoginVerifyDeviceFragment fragment) {
        return new LoginVerifyErrorCallback(fragment);
    }

    @Override
    public void call(Object throwable) {
        fragment.onWeChatLoginError((Throwable)throwable);
    }

}
