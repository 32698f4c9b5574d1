/*
 * Forwards each timer tick to the login fragment's enableWeChatButton, passing the tick value
 * along; the action keeps only the fragment it was created with.
 */
package com.dorsario.lock.login;

import rx.functions.Action1;

/**
 * Timer tick callback; non-Long values fail the cast.
 */
final class LoginTimerAction implements Action1 {
    private final LoginFragment fragment;

    private LoginTimerAction(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(LoginFragment fragment) {
        return new LoginTimerAction(fragment);
    }

    @Override
    public void call(Object arg) {
        this.fragment.enableWeChatButton((Long) arg);
    }
}
