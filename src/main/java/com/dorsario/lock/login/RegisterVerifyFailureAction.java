/*
 * Error callback that casts the emitted value to Throwable and passes it to the verify fragment's
 * onRequestCodeError; a non-Throwable value throws ClassCastException.
 */
package com.dorsario.lock.login;

import rx.functions.Action1;

final class RegisterVerifyFailureAction implements Action1 {
    private final RegisterVerifyFragment fragment;

    private RegisterVerifyFailureAction(RegisterVerifyFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(RegisterVerifyFragment fragment) {
        return new RegisterVerifyFailureAction(fragment);
    }

    @Override
    public void call(Object arg) {
        fragment.onRequestCodeError((Throwable) arg);
    }
}
