/*
 * Holds one login fragment and forwards each emitted tick to its updateCountdown; instances come
 * only from create, which wraps the given fragment.
 */
package com.dorsario.lock.login;

import rx.functions.Action1;

/**
 * Countdown tick callback; the emitted values must be Long.
 */
final class LoginCountdownAction implements Action1 {
    private final LoginFragment fragment;

    private LoginCountdownAction(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(LoginFragment fragment) {
        return new LoginCountdownAction(fragment);
    }

    @Override
    public void call(Object arg) {
        this.fragment.updateCountdown((Long) arg);
    }
}
