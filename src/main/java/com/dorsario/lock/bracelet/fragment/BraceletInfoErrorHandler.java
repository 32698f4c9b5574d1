/*
 * Per-fragment Action1 that casts its argument to Throwable and passes it to that fragment's
 * onGetDataError.
 */
package com.dorsario.lock.bracelet.fragment;

import rx.functions.Action1;

/**
 * 处理创建返回 bean 的 Observable 过程中出错的处理方法
 */
final class BraceletInfoErrorHandler implements Action1 {
    private final BraceletInfoFragment fragment;

    private BraceletInfoErrorHandler(BraceletInfoFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Unlike the shared string-error action, this one keeps a fragment reference, so each fragment
     * needs its own instance.
     */
    public static Action1 create(BraceletInfoFragment fragment){
        return new BraceletInfoErrorHandler(fragment);
    }

    @Override
    public void call(Object o) {
        fragment.onGetDataError((Throwable) o);
    }
}
