/*
 * Recognizes web links and key-share QR links by comparing parts of a parsed Uri.
 */
package com.dorsario.lock.utils;

import android.net.Uri;

/**
 * Kinds of links the app is opened with.
 */
public final class UriUtils {

    private UriUtils() {
    }

    public static boolean isWebScheme(String scheme) {
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * A face-to-face share code: the link LinkUtils.iotUri("/mp/perpetual") with
     * "Action=QRShare" and the shared key in "param".
     */
    public static boolean isKeyShareUri(Uri uri) {
        Uri share = LinkUtils.iotUri("/mp/perpetual");
        // isHierarchical guards getQueryParameter, which throws on opaque URIs. The scheme is not
        // compared and the authority ignores case, while the path must match exactly.
        return uri != null && uri.isHierarchical()
                && share.getAuthority().equalsIgnoreCase(uri.getAuthority())
                && share.getPath().equals(uri.getPath())
                && "QRShare".equals(uri.getQueryParameter("Action"))
                && uri.getQueryParameter("param") != null;
    }
}
