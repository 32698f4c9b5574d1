/*
 * Deferred task that reads the ad list from the captured file through AdCacheManager.readAdList,
 * but only when call is invoked.
 */
package com.dorsario.lock.ad;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.Callable;

final /* synthetic */ class AdFileCallable implements Callable {
    private final AdCacheManager manager;
    private final File file;

    private AdFileCallable(AdCacheManager adCacheManager, File file) {
        this.manager = adCacheManager;
        this.file = file;
    }

    public static Callable create(AdCacheManager adCacheManager, File file) {
        return new AdFileCallable(adCacheManager, file);
    }

    /**
     * The file is read on whatever thread runs call, and a FileNotFoundException from readAdList
     * propagates unchanged because nothing here catches it.
     */
    @Override
    public Object call() throws FileNotFoundException {
        return this.manager.readAdList(this.file);
    }
}
