package com.dorsario.lock.key;

import rx.functions.Action1;

/**
 * Action1 that passes a reset failure to the held KeyControlFragment's handleError.
 */
final class ThrowableCallback implements Action1 {
    private final KeyControlFragment fragment;

    private ThrowableCallback(KeyControlFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(KeyControlFragment fragment) {
        return new ThrowableCallback(fragment);
    }

    @Override
    public void call(Object throwable) {
        // The argument must be a Throwable, or the cast throws.
        fragment.handleError((Throwable)throwable);
    }
}
