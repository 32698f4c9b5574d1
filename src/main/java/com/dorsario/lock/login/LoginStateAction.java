/*
 * Captures a LoginBean at creation and, for each emitted Boolean, calls the static
 * LoginFragment.postLoginEvent with that bean and flag; it holds no fragment instance.
 */
package com.dorsario.lock.login;

import com.dorsario.lock.login.bean.LoginBean;

import rx.functions.Action1;

/**
 * 登录状态回调
 */

final class LoginStateAction implements Action1 {
    private final LoginBean bean;

    private LoginStateAction(LoginBean loginBean) {
        this.bean = loginBean;
    }

    public static Action1 create(LoginBean loginBean) {
        return new LoginStateAction(loginBean);
    }

    @Override
    public void call(Object arg) {
        LoginFragment.postLoginEvent(this.bean, (Boolean) arg);
    }
}
