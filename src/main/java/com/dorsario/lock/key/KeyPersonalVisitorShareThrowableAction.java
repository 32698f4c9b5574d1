/*
 * Sends each received value, cast to Throwable, to the personal visitor-share fragment's
 * handleError, unlike KeyPersonalVisitorShareErrorAction, which calls onLoadError3.
 */
package com.dorsario.lock.key;


import rx.functions.Action1;

final class KeyPersonalVisitorShareThrowableAction implements Action1 {
    private final KeyPersonalVisitorShareFragment fragment;

    private KeyPersonalVisitorShareThrowableAction(KeyPersonalVisitorShareFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(KeyPersonalVisitorShareFragment fragment) {
        return new KeyPersonalVisitorShareThrowableAction(fragment);
    }

    @Override
    public void call(Object value) {
        this.fragment.handleError((Throwable)value);
    }
}
