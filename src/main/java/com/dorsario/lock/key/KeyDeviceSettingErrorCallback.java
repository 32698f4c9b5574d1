/*
 * Error callback that casts the emitted value to Throwable and hands it to
 * KeyDeviceSettingFragment.onUpgradeError.
 */
package com.dorsario.lock.key;


import rx.functions.Action1;

final class KeyDeviceSettingErrorCallback implements Action1 {
    private final KeyDeviceSettingFragment arg$1;

    private KeyDeviceSettingErrorCallback(KeyDeviceSettingFragment keyDeviceSettingFragment) {
        this.arg$1 = keyDeviceSettingFragment;
    }

    public static Action1 lambdaFactory$(KeyDeviceSettingFragment keyDeviceSettingFragment) {
        return new KeyDeviceSettingErrorCallback(keyDeviceSettingFragment);
    }

    @Override // rx.functions.Action1
    public void call(Object obj) {
        // Any non-Throwable value throws ClassCastException here.
        this.arg$1.onUpgradeError((Throwable) obj);
    }
}
