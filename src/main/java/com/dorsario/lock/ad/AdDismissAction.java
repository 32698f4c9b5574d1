/*
 * Stateless RxJava action that hands each ApiResponse to AdRequestCallback.onDismissResponse; one
 * shared instance is enough because it holds no per-call state.
 */
package com.dorsario.lock.ad;

import com.dorsario.component.bean.ApiResponse;

import rx.functions.Action1;

final /* synthetic */ class AdDismissAction implements Action1 {
    private static final AdDismissAction INSTANCE = new AdDismissAction();

    private AdDismissAction() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object obj) {
        AdRequestCallback.onDismissResponse((ApiResponse) obj);
    }
}
