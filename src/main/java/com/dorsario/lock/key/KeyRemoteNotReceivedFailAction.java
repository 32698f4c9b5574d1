/*
 * Passes each received value, cast to Throwable, to the not-received fragment's onLoadError.
 */
package com.dorsario.lock.key;


import rx.functions.Action1;

final class KeyRemoteNotReceivedFailAction implements Action1 {
    private final KeyRemoteNotReceivedFragment fragment;

    private KeyRemoteNotReceivedFailAction(KeyRemoteNotReceivedFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(KeyRemoteNotReceivedFragment fragment) {
        return new KeyRemoteNotReceivedFailAction(fragment);
    }

    @Override
    public void call(Object value) {
        // A non-Throwable value throws ClassCastException here.
        this.fragment.onLoadError((Throwable)value);
    }
}
