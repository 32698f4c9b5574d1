/*
 * Function that passes each ApiResponse, together with the file array captured at creation, to the
 * manager's handleAdListResponse and returns its result.
 */
package com.dorsario.lock.ad;

import com.dorsario.component.bean.ApiResponse;

import java.io.File;

import rx.functions.Func1;

final /* synthetic */ class AdFilesFunc implements Func1 {
    private final AdCacheManager manager;
    /**
     * The same array reference goes to every call, so later calls see any change made to its
     * contents after create.
     */
    private final File[] files;

    private AdFilesFunc(AdCacheManager adCacheManager, File[] fileArr) {
        this.manager = adCacheManager;
        this.files = fileArr;
    }

    public static Func1 create(AdCacheManager adCacheManager, File[] fileArr) {
        return new AdFilesFunc(adCacheManager, fileArr);
    }

    @Override
    public Object call(Object obj) {
        return this.manager.handleAdListResponse(this.files, (ApiResponse) obj);
    }
}
