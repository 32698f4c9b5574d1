/*
 * Does the same as TestListErrorConsumer: it casts each value to Throwable and passes it to the
 * bound fragment's onLoadError.
 */
package com.dorsario.lock;

import rx.functions.Action1;

final class TestListThrowableConsumer implements Action1 {
    private final TestListFragment fragment;

    private TestListThrowableConsumer(TestListFragment testListFragment) {
        this.fragment = testListFragment;
    }

    public static Action1 create(TestListFragment testListFragment) {
        return new TestListThrowableConsumer(testListFragment);
    }

    @Override
    public void call(Object obj) {
        this.fragment.onLoadError((Throwable) obj);
    }
}
