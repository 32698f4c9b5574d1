package com.dorsario.lock;

import rx.b.b;

/**
 * Sends load failures to the fragment's onLoadError.
 */
final class TestListErrorConsumer implements b {
    private final TestListFragment fragment;

    private TestListErrorConsumer(TestListFragment testListFragment) {
        this.fragment = testListFragment;
    }

    public static b create(TestListFragment testListFragment) {
        return new TestListErrorConsumer(testListFragment);
    }

    @Override
    public void call(Object obj) {
        this.fragment.onLoadError((Throwable) obj);
    }
}
