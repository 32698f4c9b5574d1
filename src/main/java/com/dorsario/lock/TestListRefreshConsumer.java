package com.dorsario.lock;

import com.dorsario.component.ptr.model.PagedList;

import rx.b.b;

/**
 * Delivers a freshly loaded PagedList to the fragment's onDataLoaded.
 */
final class TestListRefreshConsumer implements b {
    private final TestListFragment fragment;

    private TestListRefreshConsumer(TestListFragment testListFragment) {
        this.fragment = testListFragment;
    }

    public static b create(TestListFragment testListFragment) {
        return new TestListRefreshConsumer(testListFragment);
    }

    @Override
    public void call(Object obj) {
        this.fragment.onDataLoaded((PagedList) obj);
    }
}
