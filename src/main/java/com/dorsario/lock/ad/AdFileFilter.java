/*
 * Filename filter that passes every directory entry check to AdCacheManager.isJpegFile and accepts
 * exactly the names for which that method returns true.
 */
package com.dorsario.lock.ad;

import java.io.File;
import java.io.FilenameFilter;

final /* synthetic */ class AdFileFilter implements FilenameFilter {
    private static final AdFileFilter INSTANCE = new AdFileFilter();

    private AdFileFilter() {
    }

    public static FilenameFilter getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean accept(File file, String str) {
        return AdCacheManager.isJpegFile(file, str);
    }
}
