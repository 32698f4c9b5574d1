package com.dorsario.lock;

import com.dorsario.component.ptr.adapter.PagedList;

import rx.functions.Action1;

/**
 * Delivers a more-data PagedList to the fragment through a separate path from onRefreshResult.
 */
final class TestListResultConsumer implements Action1 {
    private final TestListFragment fragment;

    private TestListResultConsumer(TestListFragment testListFragment) {
        this.fragment = testListFragment;
    }

    public static Action1 create(TestListFragment testListFragment) {
        return new TestListResultConsumer(testListFragment);
    }

    @Override
    public void call(Object obj) {
        this.fragment.onLoadResult((PagedList) obj);
    }
}
