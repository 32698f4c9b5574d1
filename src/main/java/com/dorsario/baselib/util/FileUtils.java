/*
 * Static helpers. getDirectory uses the app's external files root, or the internal files directory
 * when getExternalFilesDir gives null, and creates the named subdirectory. getFileExtension is
 * pure string work on a name or URL.
 */
package com.dorsario.baselib.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * File and directory helpers.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /**
     * The directory name under the app's external files directory (its internal files directory
     * when there is no external storage), created if missing.
     */
    public static File getDirectory(Context context, String name) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Like getDirectory, as an absolute path.
     */
    public static String getOrCreateDirectory(Context context, String name) {
        return getDirectory(context, name).getAbsolutePath();
    }

    /**
     * The extension of the last path segment of a file name or URL, without the dot and without
     * any query or fragment ("http://x/a.gif?v=1" gives "gif"); "" when there is none.
     */
    public static String getFileExtension(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String path = url;
        // The fragment is cut off before the query, so a '?' inside the fragment is never taken as
        // the start of a query.
        int cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        // lastIndexOf gives -1 when there is no slash, so the whole string is kept. For example,
        // "a/b.tar.gz" gives "gz", and "dir.v2/readme" gives "" because only the last segment is
        // searched.
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : "";
    }
}
