package com.dorsario.lock.library.util;

import android.content.Context;

/**
 * The mode a lock screen chose before starting a firmware upgrade: 1 classic, 2 BLE. The same
 * setting as {@link FirmwareUtils#setUpgradeMode}, under the name KeyControlFragment uses.
 */
public final class ConnectModeHelper {
    public static final int MODE_CLASSIC = FirmwareUtils.MODE_CLASSIC;
    public static final int MODE_BLE = FirmwareUtils.MODE_BLE;

    private ConnectModeHelper() {
    }

    public static void setMode(Context context, int mode) {
        FirmwareUtils.setUpgradeMode(context, mode);
    }
}
