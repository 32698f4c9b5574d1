/*
 * Both public methods look up the active network through activeNetwork, which returns null for a
 * null context or a missing ConnectivityManager. A network that exists but is not connected counts
 * the same as no network.
 */
package com.dorsario.baselib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The phone's network state, from ConnectivityManager.
 */
public final class NetworkUtils {
    /** getNetworkType's answer when there is no connected network. */
    public static final int TYPE_NONE = -1;

    private NetworkUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, ... of the connected network, or TYPE_NONE.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Example: on connected Wi-Fi this returns ConnectivityManager.TYPE_WIFI; while still
        // connecting it returns TYPE_NONE.
        return info != null && info.isConnected() ? info.getType() : TYPE_NONE;
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
