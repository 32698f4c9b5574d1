package com.dorsario.lock.prefs;

import android.content.SharedPreferences;

public class MessageCountStoreHolder {
    private static SharedPreferences prefs = null;

    /**
     * Clears only this class's own field, not the cache in MessageCountStore.
     */
    public static void release() {
        synchronized (MessageCountStoreHolder.class) {
            prefs = null;
        }
    }
}
