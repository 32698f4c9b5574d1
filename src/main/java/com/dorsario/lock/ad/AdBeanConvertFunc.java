package com.dorsario.lock.ad;

import com.dorsario.lock.ad.bean.AdListBean;

import rx.functions.Func1;

/**
 * Converts each AdListBean into its current ad bitmap through the captured manager.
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
        return this.manager.decodeCurrentAdBitmap((AdListBean) obj);
    }
}
