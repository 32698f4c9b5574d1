/*
 * Function that asks the captured manager, through isMissingImage, whether each emitted AdBean
 * lacks its image among the file array captured at creation.
 */
package com.dorsario.lock.ad;

import com.dorsario.lock.ad.bean.AdBean;

import java.io.File;

import rx.functions.Func1;

final /* synthetic */ class AdFilesForBeanFunc implements Func1 {
    private final AdCacheManager manager;
    /**
     * Stored once by reference and handed to every call, so the same array is checked for each
     * bean.
     */
    private final File[] files;

    private AdFilesForBeanFunc(AdCacheManager adCacheManager, File[] fileArr) {
        this.manager = adCacheManager;
        this.files = fileArr;
    }

    public static Func1 create(AdCacheManager adCacheManager, File[] fileArr) {
        return new AdFilesForBeanFunc(adCacheManager, fileArr);
    }

    @Override
    public Object call(Object obj) {
        return this.manager.isMissingImage(this.files, (AdBean) obj);
    }
}
