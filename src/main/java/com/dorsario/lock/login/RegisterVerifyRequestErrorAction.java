/*
 * Error callback that casts the emitted value to Throwable and passes it to the verify fragment's
 * onWeixinBindError; a non-Throwable value throws ClassCastException.
 */
package com.dorsario.lock.login;

import rx.functions.Action1;

final class RegisterVerifyRequestErrorAction implements Action1 {
    private final RegisterVerifyFragment fragment;

    private RegisterVerifyRequestErrorAction(RegisterVerifyFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(RegisterVerifyFragment fragment) {
        return new RegisterVerifyRequestErrorAction(fragment);
    }

    @Override
    public void call(Object arg) {
        fragment.onWeixinBindError((Throwable) arg);
    }
}
