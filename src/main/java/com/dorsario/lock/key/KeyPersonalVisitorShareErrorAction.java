/*
 * Passes each value received as a raw Action1, cast to Throwable, to the personal visitor-share
 * fragment's onLoadError3.
 */
package com.dorsario.lock.key;


import rx.functions.Action1;

final class KeyPersonalVisitorShareErrorAction implements Action1 {
    private final KeyPersonalVisitorShareFragment fragment;

    private KeyPersonalVisitorShareErrorAction(KeyPersonalVisitorShareFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(KeyPersonalVisitorShareFragment fragment) {
        return new KeyPersonalVisitorShareErrorAction(fragment);
    }

    @Override
    public void call(Object value) {
        // Anything other than a Throwable or null fails the cast.
        this.fragment.onLoadError3((Throwable)value);
    }
}
