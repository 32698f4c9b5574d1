/*
 * Action that forwards each emitted LoginBean to the login fragment's onPasswordLoginSuccess; any
 * other type fails the cast with ClassCastException.
 */
package com.dorsario.lock.login;

import com.dorsario.lock.login.bean.LoginBean;

import rx.functions.Action1;

/**
 * 登陆状态回调
 */

final class LoginBeanAction implements Action1 {
    private final LoginFragment fragment;

    private LoginBeanAction(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(LoginFragment fragment) {
        return new LoginBeanAction(fragment);
    }

    @Override
    public void call(Object arg) {
        this.fragment.onPasswordLoginSuccess((LoginBean) arg);
    }
}
