/*
 * Success callback that pairs a flag captured when it was made with the Boolean the stream emits,
 * and passes both to KeyDeviceSettingFragment.onUpgradeReady.
 */
package com.dorsario.lock.key;


import rx.functions.Action1;

final class KeyDeviceSettingCheckedCallback implements Action1 {
    private final KeyDeviceSettingFragment arg$1;
    private final boolean arg$2;

    private KeyDeviceSettingCheckedCallback(KeyDeviceSettingFragment keyDeviceSettingFragment, boolean z) {
        this.arg$1 = keyDeviceSettingFragment;
        this.arg$2 = z;
    }

    public static Action1 lambdaFactory$(KeyDeviceSettingFragment keyDeviceSettingFragment, boolean z) {
        return new KeyDeviceSettingCheckedCallback(keyDeviceSettingFragment, z);
    }

    @Override // rx.functions.Action1
    public void call(Object obj) {
        // The cast accepts null; a non-Boolean value throws ClassCastException before
        // onUpgradeReady runs.
        this.arg$1.onUpgradeReady(this.arg$2, (Boolean) obj);
    }
}
