/*
 * Casts each value given to this untyped Action1 to Throwable and passes it to
 * RegisterFragment.onRegisterError; create binds it to one fragment.
 */
package com.dorsario.lock.login;

import rx.functions.Action1;

final class RegisterErrorCallback implements Action1 {
    private final RegisterFragment fragment;

    private RegisterErrorCallback(final RegisterFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(RegisterFragment fragment) {
        return new RegisterErrorCallback(fragment);
    }

    @Override
    public void call(Object throwable) {
        fragment.onRegisterError((Throwable)throwable);
    }

}
