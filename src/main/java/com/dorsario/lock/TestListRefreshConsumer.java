/*
 * Action1 bound to one TestListFragment by create; call casts its argument to PagedList, so any
 * other type throws ClassCastException before onRefreshResult is reached.
 */
package com.dorsario.lock;

import com.dorsario.component.ptr.adapter.PagedList;

import rx.functions.Action1;

/**
 * Delivers a freshly loaded PagedList to the fragment's onRefreshResult.
 */
final class TestListRefreshConsumer implements Action1 {
    private final TestListFragment fragment;

    private TestListRefreshConsumer(TestListFragment testListFragment) {
        this.fragment = testListFragment;
    }

    public static Action1 create(TestListFragment testListFragment) {
        return new TestListRefreshConsumer(testListFragment);
    }

    @Override
    public void call(Object obj) {
        this.fragment.onRefreshResult((PagedList) obj);
    }
}
