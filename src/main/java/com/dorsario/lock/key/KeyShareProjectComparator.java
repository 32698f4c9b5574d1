package com.dorsario.lock.key;

import com.dorsario.component.bean.ResultBean;

import rx.functions.Func2;

/**
 * Stateless, so a single shared instance is reused. It compares two ResultBean values through the
 * static access$13400.
 */
final class KeyShareProjectComparator implements Func2 {
    private static final KeyShareProjectComparator instance = new KeyShareProjectComparator();

    private KeyShareProjectComparator() {
    }

    public static Func2 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object first, Object second) {
        return KeyShareRecordProjectListFragment.access$13400((ResultBean) first, (ResultBean) second);
    }
}
