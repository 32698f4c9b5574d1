/*
 * Casts each received value to Throwable and passes it to the not-received fragment's onLoadError,
 * as its fail and throwable actions also do.
 */
package com.dorsario.lock.key;


import rx.functions.Action1;

final class KeyRemoteNotReceivedErrorAction implements Action1 {
    private final KeyRemoteNotReceivedFragment fragment;

    private KeyRemoteNotReceivedErrorAction(KeyRemoteNotReceivedFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(KeyRemoteNotReceivedFragment fragment) {
        return new KeyRemoteNotReceivedErrorAction(fragment);
    }

    @Override
    public void call(Object value) {
        this.fragment.onLoadError((Throwable)value);
    }
}
