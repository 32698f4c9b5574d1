/*
 * Casts each received value to Throwable and passes it to the received fragment's onLoadError.
 */
package com.dorsario.lock.key;


import rx.functions.Action1;

final class KeyRemoteReceivedErrorAction implements Action1 {
    private final KeyRemoteReceivedFragment fragment;

    private KeyRemoteReceivedErrorAction(KeyRemoteReceivedFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(KeyRemoteReceivedFragment fragment) {
        return new KeyRemoteReceivedErrorAction(fragment);
    }

    @Override
    public void call(Object value) {
        // A value that is not a Throwable fails here with ClassCastException.
        this.fragment.onLoadError((Throwable)value);
    }
}
