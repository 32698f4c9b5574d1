/*
 * Hands each received value to the not-received fragment's onLoadError after casting it to
 * Throwable.
 */
package com.dorsario.lock.key;


import rx.functions.Action1;

final class KeyRemoteNotReceivedThrowableAction implements Action1 {
    private final KeyRemoteNotReceivedFragment fragment;

    private KeyRemoteNotReceivedThrowableAction(KeyRemoteNotReceivedFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(KeyRemoteNotReceivedFragment fragment) {
        return new KeyRemoteNotReceivedThrowableAction(fragment);
    }

    @Override
    public void call(Object value) {
        // null passes the cast; any other non-Throwable throws ClassCastException.
        this.fragment.onLoadError((Throwable)value);
    }
}
