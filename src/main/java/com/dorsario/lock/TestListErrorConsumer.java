/*
 * Error callback bound to one TestListFragment; call casts its argument to Throwable and hands it
 * to onLoadError.
 */
package com.dorsario.lock;

import rx.functions.Action1;

final class TestListErrorConsumer implements Action1 {
    private final TestListFragment fragment;

    private TestListErrorConsumer(TestListFragment testListFragment) {
        this.fragment = testListFragment;
    }

    public static Action1 create(TestListFragment testListFragment) {
        return new TestListErrorConsumer(testListFragment);
    }

    @Override
    public void call(Object obj) {
        this.fragment.onLoadError((Throwable) obj);
    }
}
