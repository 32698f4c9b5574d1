/*
 * Forwards each received value uncast to the not-received fragment's onDataResult, the same target
 * KeyRemoteNotReceivedResultAction calls.
 */
package com.dorsario.lock.key;


import rx.functions.Action1;

final class KeyRemoteNotReceivedDataAction implements Action1 {
    private final KeyRemoteNotReceivedFragment fragment;

    private KeyRemoteNotReceivedDataAction(KeyRemoteNotReceivedFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(KeyRemoteNotReceivedFragment fragment) {
        return new KeyRemoteNotReceivedDataAction(fragment);
    }

    @Override
    public void call(Object value) {
        // No cast, so any value, including null, reaches the fragment.
        this.fragment.onDataResult(value);
    }
}
