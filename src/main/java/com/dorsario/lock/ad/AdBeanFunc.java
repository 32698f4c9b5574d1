package com.dorsario.lock.ad;

import com.dorsario.lock.ad.bean.AdBean;

import rx.functions.Func1;

/**
 * Maps each AdBean to the image download of the captured manager.
 */
final /* synthetic */ class AdBeanFunc implements Func1 {
    private final AdCacheManager manager;

    private AdBeanFunc(AdCacheManager adCacheManager) {
        this.manager = adCacheManager;
    }

    public static Func1 create(AdCacheManager adCacheManager) {
        return new AdBeanFunc(adCacheManager);
    }

    @Override
    public Object call(Object obj) {
        return this.manager.downloadAdImage((AdBean) obj);
    }
}
