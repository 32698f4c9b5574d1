/*
 * Hands a LoginBean given to an untyped Action1 on to LoginVerifyDeviceFragment.finishLogin; the
 * cast rejects any other type, and create binds the callback to a single fragment.
 */
package com.dorsario.lock.login;

import com.dorsario.lock.login.bean.LoginBean;

import rx.functions.Action1;

final class LoginVerifyLoginCallback implements Action1 {
    private final LoginVerifyDeviceFragment fragment;

    private LoginVerifyLoginCallback(final LoginVerifyDeviceFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(LoginVerifyDeviceFragment fragment) {
        return new LoginVerifyLoginCallback(fragment);
    }

    @Override
    public void call(Object loginBean) {
        fragment.finishLogin((LoginBean)loginBean);
    }

}
