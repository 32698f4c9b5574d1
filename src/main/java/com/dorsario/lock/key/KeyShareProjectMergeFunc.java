/*
 * An RxJava Func2 that combines two values into one by casting both to ApiResponse and passing
 * them to KeyShareRecordProjectListFragment.mergeResults; an argument of any other type throws
 * ClassCastException.
 */
package com.dorsario.lock.key;

import com.dorsario.component.bean.ApiResponse;

import rx.functions.Func2;

/**
 * Stateless, so a single shared instance is reused. It merges the two record responses through
 * mergeResults.
 */
final class KeyShareProjectMergeFunc implements Func2 {
    private static final KeyShareProjectMergeFunc instance = new KeyShareProjectMergeFunc();

    private KeyShareProjectMergeFunc() {
    }

    public static Func2 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object first, Object second) {
        return KeyShareRecordProjectListFragment.mergeResults((ApiResponse) first, (ApiResponse) second);
    }
}
