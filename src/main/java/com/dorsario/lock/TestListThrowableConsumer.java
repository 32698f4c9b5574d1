package com.dorsario.lock;

import rx.b.b;

/**
 * Load-more failures go to the same onLoadError as the first load.
 */
final class TestListThrowableConsumer implements b {
    private final TestListFragment fragment;

    private TestListThrowableConsumer(TestListFragment testListFragment) {
        this.fragment = testListFragment;
    }

    public static b create(TestListFragment testListFragment) {
        return new TestListThrowableConsumer(testListFragment);
    }

    @Override
    public void call(Object obj) {
        this.fragment.onLoadError((Throwable) obj);
    }
}
