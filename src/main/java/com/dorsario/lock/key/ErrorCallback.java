/*
 * Action1 that casts each value it receives to Throwable and passes it to
 * KeyApplyFragment.handleSubmitError; the private constructor leaves create as the only way to
 * build one.
 */
package com.dorsario.lock.key;

import rx.functions.Action1;

final class ErrorCallback implements Action1 {
    private final KeyApplyFragment fragment;

    private ErrorCallback(KeyApplyFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(KeyApplyFragment fragment) {
        return new ErrorCallback(fragment);
    }

    @Override
    public void call(Object throwable) {
        fragment.handleSubmitError((Throwable)throwable);
    }
}
