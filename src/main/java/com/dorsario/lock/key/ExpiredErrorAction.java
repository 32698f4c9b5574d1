/*
 * Untyped Action1 that casts each value to Throwable and passes it to the expired key fragment's
 * handleError; a value of any other type makes the cast throw.
 */
package com.dorsario.lock.key;

import rx.functions.Action1;

/**
 * Error callback of the expired key request.
 */
final class ExpiredErrorAction implements Action1 {
    private final ExpiredKeyFragment fragment;

    private ExpiredErrorAction(ExpiredKeyFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(ExpiredKeyFragment fragment) {
        return new ExpiredErrorAction(fragment);
    }

    @Override
    public void call(Object value) {
        fragment.handleError((Throwable) value);
    }
}
