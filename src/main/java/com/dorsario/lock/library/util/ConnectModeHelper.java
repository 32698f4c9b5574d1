package com.dorsario.lock.library.util;

import android.content.Context;

/** The connect mode a lock screen chose: 1 classic, 2 BLE. */
public final class ConnectModeHelper {
    public static final int MODE_CLASSIC = 1;
    public static final int MODE_BLE = 2;

    private ConnectModeHelper() {
    }

    public static void setMode(Context context, int mode) {
        context.getSharedPreferences("lock_library", Context.MODE_PRIVATE).edit()
                .putInt("connect_mode", mode).apply();
    }

    public static int getMode(Context context) {
        return context.getSharedPreferences("lock_library", Context.MODE_PRIVATE)
                .getInt("connect_mode", MODE_BLE);
    }
}
