/*
 * Subscriber callback that casts each emitted value to ApiResponse and passes it to the login
 * fragment's onWeChatLoginResult; a value of any other type throws ClassCastException.
 */
package com.dorsario.lock.login;

import com.dorsario.component.bean.ApiResponse;

import rx.functions.Action1;

final class LoginResultDispatchAction implements Action1 {
    private final LoginFragment fragment;

    private LoginResultDispatchAction(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(LoginFragment fragment) {
        return new LoginResultDispatchAction(fragment);
    }

    @Override
    public void call(Object arg) {
        fragment.onWeChatLoginResult((ApiResponse) arg);
    }
}
