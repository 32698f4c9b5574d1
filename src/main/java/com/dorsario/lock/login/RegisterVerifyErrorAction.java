/*
 * Error callback that casts the emitted value to Throwable and passes it to the verify fragment's
 * onCheckCodeError; a non-Throwable value throws ClassCastException.
 */
package com.dorsario.lock.login;

import rx.functions.Action1;

final class RegisterVerifyErrorAction implements Action1 {
    private final RegisterVerifyFragment fragment;

    private RegisterVerifyErrorAction(RegisterVerifyFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(RegisterVerifyFragment fragment) {
        return new RegisterVerifyErrorAction(fragment);
    }

    @Override
    public void call(Object arg) {
        fragment.onCheckCodeError((Throwable) arg);
    }
}
