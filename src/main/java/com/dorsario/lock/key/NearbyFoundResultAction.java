package com.dorsario.lock.key;

import com.dorsario.lock.key.results.ConfirmResult;


import rx.functions.Action1;

/**
 * Rx callback that casts the emission to ConfirmResult and forwards it to the found-fragment's
 * finishOnKeyAdded.
 */
final class NearbyFoundResultAction implements Action1 {
    private final KeyNearbyFoundFragment fragment;

    private NearbyFoundResultAction(final KeyNearbyFoundFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(final KeyNearbyFoundFragment fragment) {
        return new NearbyFoundResultAction(fragment);
    }

    @Override
    public void call(Object o) {
        fragment.finishOnKeyAdded((ConfirmResult) o);
    }
}
