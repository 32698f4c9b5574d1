/*
 * Holds two mutable static paths. The static block fills them on first use of the class, and each
 * later init call overwrites them, so readers see whatever was set last.
 */
package com.dorsario.baselib.util;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its files. Set from the application context by AppContextHolder.init;
 * until then both point into the JVM's temporary directory.
 */
public final class Storage {
    /** Directory for the downloaded ad images. */
    public static String AD_CACHE_PATH;
    /** The app's private cache directory (files other apps cannot read). */
    public static File privateCacheDir;

    static {
        Context context = AppContextHolder.getContext();
        if (context != null) {
            init(context);
        } else {
            // Without a context there is no app cache, so both paths fall back under the system
            // property java.io.tmpdir.
            File tmp = new File(System.getProperty("java.io.tmpdir"));
            privateCacheDir = tmp;
            AD_CACHE_PATH = new File(tmp, "ad").getAbsolutePath();
        }
    }

    private Storage() {
    }

    static void init(Context context) {
        privateCacheDir = context.getCacheDir();
        File external = context.getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable, so the ad directory
        // then moves into the private cache. The directory is not created here.
        AD_CACHE_PATH = new File(external != null ? external : privateCacheDir, "ad").getAbsolutePath();
    }
}
