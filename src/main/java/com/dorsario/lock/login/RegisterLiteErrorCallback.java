/*
 * Casts each value given to this untyped Action1 to Throwable and hands it to
 * RegisterLiteFragment.onVerifyCodeError; create is the sole way to build one for a fragment.
 */
package com.dorsario.lock.login;

import rx.functions.Action1;

final class RegisterLiteErrorCallback implements Action1 {
    private final RegisterLiteFragment fragment;

    private RegisterLiteErrorCallback(final RegisterLiteFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(RegisterLiteFragment fragment) {
        return new RegisterLiteErrorCallback(fragment);
    }

    @Override
    public void call(Object throwable) {
        fragment.onVerifyCodeError((Throwable)throwable);
    }

}
