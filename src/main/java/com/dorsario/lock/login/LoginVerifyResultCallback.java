/*
 * Passes a value received by an untyped Action1 to LoginVerifyDeviceFragment.loginSucceeded, cast
 * to LoginBean, so any other type fails; create ties the callback to one fragment.
 */
package com.dorsario.lock.login;

import com.dorsario.lock.login.bean.LoginBean;

import rx.functions.Action1;

final class LoginVerifyResultCallback implements Action1 {
    private final LoginVerifyDeviceFragment fragment;

    private LoginVerifyResultCallback(final LoginVerifyDeviceFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(LoginVerifyDeviceFragment fragment) {
        return new LoginVerifyResultCallback(fragment);
    }

    @Override
    public void call(Object bean) {
        fragment.loginSucceeded((LoginBean)bean);
    }

}
