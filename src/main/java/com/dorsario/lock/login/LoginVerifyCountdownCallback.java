/*
 * Adapts an untyped RxJava Action1 to LoginVerifyDeviceFragment.onCountdownTick by casting each
 * emitted value to Long; create binds one instance to a single fragment.
 */
package com.dorsario.lock.login;

import rx.functions.Action1;

final class LoginVerifyCountdownCallback implements Action1 {
    private final LoginVerifyDeviceFragment fragment;

    private LoginVerifyCountdownCallback(final LoginVerifyDeviceFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(LoginVerifyDeviceFragment fragment) {
        return new LoginVerifyCountdownCallback(fragment);
    }

    @Override
    public void call(Object l) {
        fragment.onCountdownTick((Long)l);
    }

}
