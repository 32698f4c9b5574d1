/*
 * Rx error callback that casts the emission to Throwable and passes it to the region fragment's
 * handleError, keeping a strong reference to that fragment.
 */
package com.dorsario.lock.key;


import rx.functions.Action1;

final class RegionChooseErrorAction implements Action1 {
    private final AvailableRegionChooseFragment fragment;

    private RegionChooseErrorAction(final AvailableRegionChooseFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(final AvailableRegionChooseFragment fragment) {
        return new RegionChooseErrorAction(fragment);
    }

    @Override
    public void call(Object o) {
        fragment.handleError((Throwable) o);
    }
}
