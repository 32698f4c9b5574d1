/*
 * Forwards each countdown tick, cast to Long, to the verify fragment's onCountdownTick; an emitted
 * value of another type throws ClassCastException.
 */
package com.dorsario.lock.login;

import rx.functions.Action1;

final class RegisterVerifyCountdownAction implements Action1 {
    private final RegisterVerifyFragment fragment;

    private RegisterVerifyCountdownAction(RegisterVerifyFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(RegisterVerifyFragment fragment) {
        return new RegisterVerifyCountdownAction(fragment);
    }

    @Override
    public void call(Object arg) {
        fragment.onCountdownTick((Long) arg);
    }
}
