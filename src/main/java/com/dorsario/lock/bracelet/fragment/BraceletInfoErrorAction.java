/*
 * A single shared Action1 that hands a Throwable to the static
 * BraceletInfoFragment.onSetDataError.
 */
package com.dorsario.lock.bracelet.fragment;

import rx.functions.Action1;

/**
 * 处理创建返回 String 的 Observable 过程中出错的处理方法
 */
final class BraceletInfoErrorAction implements Action1 {
    /**
     * It holds no fragment reference, so one instance can serve every caller.
     */
    private final static BraceletInfoErrorAction INSTANCE = new BraceletInfoErrorAction();

    private BraceletInfoErrorAction(){

    }

    public static Action1 getInstance(){
        return INSTANCE;
    }

    @Override
    public void call(Object o) {
        // A non-Throwable argument throws ClassCastException here.
        BraceletInfoFragment.onSetDataError((Throwable) o);
    }
}
