/*
 * Holds a KeyDeviceSettingFragment$1 so that its onResetSuccess can run later through anything
 * that accepts a Runnable. Because the constructor is private, lambdaFactory$ is the only way to
 * build one.
 */
package com.dorsario.lock.key;


/**
 * Deferred task that runs the anonymous inner class's reset success handler.
 */
final class KeyDeviceSettingResetSuccessRunnable implements Runnable {
    private final KeyDeviceSettingFragment$1 arg$1;

    private KeyDeviceSettingResetSuccessRunnable(KeyDeviceSettingFragment$1 keyDeviceSettingFragment$1) {
        this.arg$1 = keyDeviceSettingFragment$1;
    }

    public static Runnable lambdaFactory$(KeyDeviceSettingFragment$1 keyDeviceSettingFragment$1) {
        return new KeyDeviceSettingResetSuccessRunnable(keyDeviceSettingFragment$1);
    }

    @Override // java.lang.Runnable
    public void run() {
        // It runs on whatever thread the task is posted to; this task does not pick one.
        this.arg$1.onResetSuccess();
    }
}
