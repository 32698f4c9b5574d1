/*
 * Rx callback bound to one SearchDeviceFragment; each Long it receives is passed to the fragment's
 * onCountdownTick.
 */
package com.dorsario.lock.key;

import rx.functions.Action1;

final class SearchDeviceTimeAction implements Action1 {
    private final SearchDeviceFragment fragment;

    private SearchDeviceTimeAction(SearchDeviceFragment searchDeviceFragment) {
        this.fragment = searchDeviceFragment;
    }

    public static Action1 create(SearchDeviceFragment searchDeviceFragment) {
        return new SearchDeviceTimeAction(searchDeviceFragment);
    }

    @Override
    public void call(Object obj) {
        // The raw parameter is cast to Long; any other type throws ClassCastException.
        this.fragment.onCountdownTick((Long) obj);
    }
}
