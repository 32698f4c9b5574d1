package com.dorsario.lock.library.util;

import android.content.Context;

/** How a lock's firmware is upgraded: 1 over classic Bluetooth, 2 over BLE. */
public final class FirmwareUtils {
    public static final int MODE_CLASSIC = 1;
    public static final int MODE_BLE = 2;

    private FirmwareUtils() {
    }

    public static void setUpgradeMode(Context context, int mode) {
        context.getSharedPreferences("lock_library", Context.MODE_PRIVATE).edit()
                .putInt("upgrade_mode", mode).apply();
    }
}
