/*
 * TaskCallable bound to one TestListFragment by create; call returns loadSecondPage's result and
 * lets its InterruptedException propagate to the caller.
 */
package com.dorsario.lock;

import com.dorsario.baselib.task.TaskCallable;

/**
 * Task for the next page; it calls loadSecondPage instead of loadFirstPage.
 */
final class TestListCallable implements TaskCallable {
    private final TestListFragment fragment;

    private TestListCallable(TestListFragment testListFragment) {
        this.fragment = testListFragment;
    }

    public static TaskCallable create(TestListFragment testListFragment) {
        return new TestListCallable(testListFragment);
    }

    @Override
    public Object call() throws InterruptedException {
        return this.fragment.loadSecondPage();
    }
}
