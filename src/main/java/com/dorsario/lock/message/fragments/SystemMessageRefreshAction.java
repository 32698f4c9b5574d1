/*
 * Forwards each page emitted by the system notices request to SystemMessageFragment.onPageLoaded.
 */
package com.dorsario.lock.message.fragments;

import com.dorsario.component.ptr.adapter.PagedList;
import com.dorsario.lock.utils.CollectionResult;

import rx.functions.Action1;

/**
 * Action for handle refresh data for SystemMessageFragment
 */
final class SystemMessageRefreshAction implements Action1 {
    private final SystemMessageFragment fragment;

    private SystemMessageRefreshAction(SystemMessageFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(SystemMessageFragment systemMessageFragment) {
        return new SystemMessageRefreshAction(systemMessageFragment);
    }

    @Override
    public void call(Object o) {
        // The value is cast to CollectionResult and then to PagedList; either cast throws
        // ClassCastException if the value does not have that type.
        fragment.onPageLoaded((PagedList) (CollectionResult) o);
    }
}
