/*
 * Casts each value given to this untyped Action1 to Throwable and passes it to
 * RegisterLiteFragment.onCountdownError; create binds the callback to a single fragment for its
 * lifetime.
 */
package com.dorsario.lock.login;

import rx.functions.Action1;

final class RegisterLiteThrowableCallback implements Action1 {
    private final RegisterLiteFragment fragment;

    private RegisterLiteThrowableCallback(final RegisterLiteFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(RegisterLiteFragment fragment) {
        return new RegisterLiteThrowableCallback(fragment);
    }

    @Override
    public void call(Object throwable) {
        fragment.onCountdownError((Throwable)throwable);
    }

}
