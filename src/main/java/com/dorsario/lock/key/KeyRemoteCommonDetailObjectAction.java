/*
 * Forwards each received value uncast to the remote common-detail fragment's onObjectResult;
 * KeyRemoteCommonDetailDataAction sends values to onDataResult instead.
 */
package com.dorsario.lock.key;


import rx.functions.Action1;

final class KeyRemoteCommonDetailObjectAction implements Action1 {
    private final KeyRemoteCommonDetailFragment fragment;

    private KeyRemoteCommonDetailObjectAction(KeyRemoteCommonDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(KeyRemoteCommonDetailFragment fragment) {
        return new KeyRemoteCommonDetailObjectAction(fragment);
    }

    @Override
    public void call(Object value) {
        this.fragment.onObjectResult(value);
    }
}
