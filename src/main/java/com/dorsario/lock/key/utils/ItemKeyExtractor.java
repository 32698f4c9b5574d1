/*
 * Maps each emitted LockDeviceBean to the value of its toDeviceInfo method, using one shared
 * stateless Func1 instance.
 */
package com.dorsario.lock.key.utils;

import com.dorsario.lock.key.bean.LockDeviceBean;

import rx.functions.Func1;

final class ItemKeyExtractor implements Func1 {
    private static final ItemKeyExtractor INSTANCE = new ItemKeyExtractor();

    private ItemKeyExtractor() {
    }

    public static Func1 instance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object obj) {
        return ((LockDeviceBean) obj).toDeviceInfo();
    }
}
