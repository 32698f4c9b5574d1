/*
 * Scheme and host checks for URIs: http or https, the app's own terminus scheme, and pages on the
 * iot host whose path contains /mp.
 */
package com.dorsario.lock.utils;

import android.net.Uri;
import android.text.TextUtils;

public class UriValidator {

    public static boolean isHttpScheme(String scheme) {
        return scheme != null && scheme.length() != 0 &&
                ("http".equals(scheme)
                        || "https".equals(scheme));
    }

    /**
     * 是否是终端内部定义的scheme
     */
    public static boolean isTerminusScheme(String scheme) {
        return scheme != null && scheme.length() != 0 &&
                ("terminus".equals(scheme));
    }

    public static boolean isMpPage(Uri uri){
        String url = uri.toString();
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        boolean isMp = false;
        String host = uri.getHost();
        // The host must match exactly, while the path test is a substring match, so /mp, /mpage
        // and /api/mp/x all count as mp pages.
        if(host!=null&&host.equals("iot.vendor.example")){
            String path = uri.getPath();
            if(path!=null){
                if(path.contains("/mp")){
                    isMp = true;
                }
            }
        }
        return isMp;
    }
}
