/*
 * Success callback that pairs a phone number fixed at creation with each emitted LoginBean and
 * passes both to the register-password fragment's onLoginSuccess.
 */
package com.dorsario.lock.login;

import com.dorsario.lock.login.bean.LoginBean;

import rx.functions.Action1;

final class RegisterPasswordLoginAction implements Action1 {
    private final RegisterPasswordFragment fragment;
    /**
     * Phone number given to create; the same value goes with every emission.
     */
    private final String phone;

    private RegisterPasswordLoginAction(RegisterPasswordFragment fragment, String str) {
        this.fragment = fragment;
        this.phone = str;
    }

    public static Action1 create(RegisterPasswordFragment fragment, String str) {
        return new RegisterPasswordLoginAction(fragment, str);
    }

    @Override
    public void call(Object arg) {
        fragment.onLoginSuccess(this.phone, (LoginBean) arg);
    }
}
