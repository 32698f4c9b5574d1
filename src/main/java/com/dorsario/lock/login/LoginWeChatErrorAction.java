package com.dorsario.lock.login;

import rx.functions.Action1;

/**
 * Error callback of the WeChat login, for onWeChatLoginError; the argument must be a Throwable.
 */
final class LoginWeChatErrorAction implements Action1 {
    private final LoginFragment fragment;

    private LoginWeChatErrorAction(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(LoginFragment fragment) {
        return new LoginWeChatErrorAction(fragment);
    }

    @Override
    public void call(Object arg) {
        fragment.onWeChatLoginError((Throwable) arg);
    }
}
