package com.dorsario.lock.key;

import com.dorsario.lock.key.results.ConfirmResult;


import rx.functions.Action1;

/**
 * Rx callback that casts the emission to ConfirmResult and forwards it to the fragment's
 * onConfirmResult.
 */
final class NearbyBaseResultAction implements Action1 {
    private final KeyNearbyBaseFragment fragment;

    private NearbyBaseResultAction(final KeyNearbyBaseFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(final KeyNearbyBaseFragment fragment) {
        return new NearbyBaseResultAction(fragment);
    }

    @Override
    public void call(Object o) {
        fragment.onConfirmResult((ConfirmResult) o);
    }
}
