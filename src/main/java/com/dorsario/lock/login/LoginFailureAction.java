/*
 * Forwards a Throwable from the code-login pipeline to LoginFragment.onCodeLoginError; its only
 * state is the fragment captured by create.
 */
package com.dorsario.lock.login;

import rx.functions.Action1;

final class LoginFailureAction implements Action1 {
    private final LoginFragment fragment;

    private LoginFailureAction(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(LoginFragment fragment) {
        return new LoginFailureAction(fragment);
    }

    @Override
    public void call(Object arg) {
        fragment.onCodeLoginError((Throwable) arg);
    }
}
