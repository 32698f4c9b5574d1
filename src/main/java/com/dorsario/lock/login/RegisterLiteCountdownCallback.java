/*
 * Adapts an untyped Action1 to RegisterLiteFragment.onCountdownTick by casting each emitted value
 * to Long, so only Long emissions work; create binds one fragment.
 */
package com.dorsario.lock.login;

import rx.functions.Action1;

final class RegisterLiteCountdownCallback implements Action1 {
    private final RegisterLiteFragment fragment;

    private RegisterLiteCountdownCallback(final RegisterLiteFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(RegisterLiteFragment fragment) {
        return new RegisterLiteCountdownCallback(fragment);
    }

    @Override
    public void call(Object aLong) {
        fragment.onCountdownTick((Long)aLong);
    }

}
