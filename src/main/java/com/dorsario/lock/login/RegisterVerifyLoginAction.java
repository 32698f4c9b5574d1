/*
 * Success callback that casts each emitted value to LoginBean and hands it to the verify
 * fragment's onLoginSuccess; a value of any other type throws ClassCastException.
 */
package com.dorsario.lock.login;

import com.dorsario.lock.login.bean.LoginBean;

import rx.functions.Action1;

final class RegisterVerifyLoginAction implements Action1 {
    private final RegisterVerifyFragment fragment;

    private RegisterVerifyLoginAction(RegisterVerifyFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(RegisterVerifyFragment fragment) {
        return new RegisterVerifyLoginAction(fragment);
    }

    @Override
    public void call(Object arg) {
        fragment.onLoginSuccess((LoginBean) arg);
    }
}
