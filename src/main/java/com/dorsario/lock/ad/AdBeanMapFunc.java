/*
 * Stateless RxJava function that maps each ApiResponse to the value returned by
 * AdCacheManager.toOpenDoorAd, reusing one shared instance.
 */
package com.dorsario.lock.ad;

import com.dorsario.component.bean.ApiResponse;

import rx.functions.Func1;

final /* synthetic */ class AdBeanMapFunc implements Func1 {
    private static final AdBeanMapFunc INSTANCE = new AdBeanMapFunc();

    private AdBeanMapFunc() {
    }

    public static Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object obj) {
        return AdCacheManager.toOpenDoorAd((ApiResponse) obj);
    }
}
