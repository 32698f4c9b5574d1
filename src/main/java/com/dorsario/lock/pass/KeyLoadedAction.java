/*
 * RxJava Action1 that hands each emitted value to the fragment's onKeyResult; because it is
 * raw-typed, the cast throws ClassCastException when a value is not a KeyErrorResult.
 */
package com.dorsario.lock.pass;

import com.dorsario.lock.key.results.KeyErrorResult;

import rx.functions.Action1;

final class KeyLoadedAction implements Action1 {

    private final DefaultPassFragment fragment;

    private KeyLoadedAction(DefaultPassFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(DefaultPassFragment fragment) {
        return new KeyLoadedAction(fragment);
    }

    @Override
    public void call(Object arg) {
        fragment.onKeyResult((KeyErrorResult) arg);
    }
}
