/*
 * Action that treats each emitted object as a LoginSuccessEvent and passes it to the login
 * fragment's onLoginSucceeded; other types fail the cast with ClassCastException.
 */
package com.dorsario.lock.login;

import rx.functions.Action1;

/**
 * 登录成功处理事件
 */

final class LoginEventAction implements Action1 {
    private final LoginFragment fragment;

    private LoginEventAction(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(LoginFragment fragment) {
        return new LoginEventAction(fragment);
    }

    @Override
    public void call(Object arg) {
        this.fragment.onLoginSucceeded((LoginSuccessEvent) arg);
    }
}
