/*
 * Rx error callback tied to one SearchRegionFragment; each error is forwarded unchanged to the
 * fragment's onLoadError.
 */
package com.dorsario.lock.key;

import rx.functions.Action1;

final class SearchRegionErrorHandler implements Action1 {
    private final SearchRegionFragment fragment;

    private SearchRegionErrorHandler(SearchRegionFragment searchRegionFragment) {
        this.fragment = searchRegionFragment;
    }

    public static Action1 create(SearchRegionFragment searchRegionFragment) {
        return new SearchRegionErrorHandler(searchRegionFragment);
    }

    @Override
    public void call(Object obj) {
        // Cast from the raw Action1 parameter; anything that is not a Throwable throws
        // ClassCastException.
        this.fragment.onLoadError((Throwable) obj);
    }
}
