package com.dorsario.lock.ad;

import com.dorsario.lock.ad.bean.AdListBean;

import rx.functions.Func1;

/**
 * Converts each AdListBean through the captured manager, passed explicitly to the static
 * converter.
 */
final /* synthetic */ class AdBeanConvertFunc implements Func1 {
    private final AdCacheManager manager;

    private AdBeanConvertFunc(AdCacheManager adCacheManager) {
        this.manager = adCacheManager;
    }

    public static Func1 create(AdCacheManager adCacheManager) {
        return new AdBeanConvertFunc(adCacheManager);
    }

    @Override
    public Object call(Object obj) {
        return AdCacheManager.convertAdList(this.manager, (AdListBean) obj);
    }
}
