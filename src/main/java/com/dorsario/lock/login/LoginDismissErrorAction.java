package com.dorsario.lock.login;

import rx.functions.Action1;

/**
 * Error callback invoked when a dismiss step fails; the argument must be a Throwable.
 */
final class LoginDismissErrorAction implements Action1 {
    private final LoginFragment fragment;

    private LoginDismissErrorAction(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(LoginFragment fragment) {
        return new LoginDismissErrorAction(fragment);
    }

    @Override
    public void call(Object arg) {
        fragment.onWeChatLoginError((Throwable) arg);
    }
}
