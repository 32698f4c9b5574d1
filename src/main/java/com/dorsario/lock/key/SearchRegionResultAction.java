/*
 * Rx callback tied to one SearchRegionFragment; each emitted PagedList is passed to the fragment's
 * onRegionsLoaded.
 */
package com.dorsario.lock.key;

import com.dorsario.component.ptr.adapter.PagedList;

import rx.functions.Action1;

final class SearchRegionResultAction implements Action1 {
    private final SearchRegionFragment fragment;

    private SearchRegionResultAction(SearchRegionFragment searchRegionFragment) {
        this.fragment = searchRegionFragment;
    }

    public static Action1 create(SearchRegionFragment searchRegionFragment) {
        return new SearchRegionResultAction(searchRegionFragment);
    }

    @Override
    public void call(Object obj) {
        // Raw cast to PagedList; an emission of a different type throws ClassCastException.
        this.fragment.onRegionsLoaded((PagedList) obj);
    }
}
