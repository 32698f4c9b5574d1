/*
 * Bound to one TestListFragment by create; call returns loadFirstPage's result directly, and an
 * InterruptedException from it propagates unchanged.
 */
package com.dorsario.lock;

import com.dorsario.baselib.task.TaskCallable;

/**
 * Task that runs the fragment's initial loadFirstPage; it may be interrupted.
 */
final class TestListLoadCallable implements TaskCallable {
    private final TestListFragment fragment;

    private TestListLoadCallable(TestListFragment testListFragment) {
        this.fragment = testListFragment;
    }

    public static TaskCallable create(TestListFragment testListFragment) {
        return new TestListLoadCallable(testListFragment);
    }

    @Override
    public Object call() throws InterruptedException {
        return this.fragment.loadFirstPage();
    }
}
