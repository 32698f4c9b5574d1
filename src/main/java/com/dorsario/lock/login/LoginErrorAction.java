/*
 * Error callback that casts the emitted value to Throwable and passes it to the login fragment's
 * handleLoginError; it keeps no other state.
 */
package com.dorsario.lock.login;

import rx.functions.Action1;

final class LoginErrorAction implements Action1 {
    private final LoginFragment fragment;

    private LoginErrorAction(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(LoginFragment fragment) {
        return new LoginErrorAction(fragment);
    }

    @Override
    public void call(Object arg) {
        fragment.handleLoginError((Throwable) arg);
    }
}
