/*
 * Casts each emitted value to LoginBean and passes it to the login fragment's onLoginSuccess; its
 * only state is the fragment given to create.
 */
package com.dorsario.lock.login;

import com.dorsario.lock.login.bean.LoginBean;

import rx.functions.Action1;

final class LoginSuccessAction implements Action1 {
    private final LoginFragment fragment;

    private LoginSuccessAction(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(LoginFragment fragment) {
        return new LoginSuccessAction(fragment);
    }

    @Override
    public void call(Object arg) {
        fragment.onLoginSuccess((LoginBean) arg);
    }
}
