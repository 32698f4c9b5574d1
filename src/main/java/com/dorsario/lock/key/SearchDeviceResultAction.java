/*
 * Rx callback bound to one SearchDeviceFragment; every emitted KeyErrorResult is cast and passed
 * to that fragment's onKeyCreated.
 */
package com.dorsario.lock.key;

import rx.functions.Action1;

import com.dorsario.lock.key.results.KeyErrorResult;

final class SearchDeviceResultAction implements Action1 {
    private final SearchDeviceFragment fragment;

    private SearchDeviceResultAction(SearchDeviceFragment searchDeviceFragment) {
        this.fragment = searchDeviceFragment;
    }

    public static Action1 create(SearchDeviceFragment searchDeviceFragment) {
        return new SearchDeviceResultAction(searchDeviceFragment);
    }

    @Override
    public void call(Object obj) {
        // Cast from the raw parameter; an emission of another type throws ClassCastException.
        this.fragment.onKeyCreated((KeyErrorResult) obj);
    }
}
