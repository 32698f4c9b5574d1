/*
 * Callback that casts each emitted value to String and passes it to the verify fragment's
 * onVerifyCodeSuccess; any other type throws ClassCastException.
 */
package com.dorsario.lock.login;

import rx.functions.Action1;

final class RegisterVerifyTextAction implements Action1 {
    private final RegisterVerifyFragment fragment;

    private RegisterVerifyTextAction(RegisterVerifyFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(RegisterVerifyFragment fragment) {
        return new RegisterVerifyTextAction(fragment);
    }

    @Override
    public void call(Object arg) {
        fragment.onVerifyCodeSuccess((String) arg);
    }
}
