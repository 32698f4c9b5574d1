/*
 * Forwards each received value, without a cast, to the not-received fragment's onDataResult, so it
 * behaves like the data action.
 */
package com.dorsario.lock.key;


import rx.functions.Action1;

final class KeyRemoteNotReceivedResultAction implements Action1 {
    private final KeyRemoteNotReceivedFragment fragment;

    private KeyRemoteNotReceivedResultAction(KeyRemoteNotReceivedFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(KeyRemoteNotReceivedFragment fragment) {
        return new KeyRemoteNotReceivedResultAction(fragment);
    }

    @Override
    public void call(Object value) {
        this.fragment.onDataResult(value);
    }
}
