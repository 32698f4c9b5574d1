/*
 * Sends a value from an untyped Action1 to LoginVerifyDeviceFragment.onLoginError after casting it
 * to Throwable; create is the only way to build one for a given fragment.
 */
package com.dorsario.lock.login;

import rx.functions.Action1;

final class LoginVerifyNetworkErrorCallback implements Action1 {
    private final LoginVerifyDeviceFragment fragment;

    private LoginVerifyNetworkErrorCallback(final LoginVerifyDeviceFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(LoginVerifyDeviceFragment fragment) {
        return new LoginVerifyNetworkErrorCallback(fragment);
    }

    @Override
    public void call(Object o) {
        fragment.onLoginError((Throwable)o);
    }

}
