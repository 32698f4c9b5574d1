/*
 * Wraps a KeyDeviceSettingFragment$1 together with an int so that its onResetError can run later,
 * wherever a Runnable is accepted, rather than at the moment the task is built.
 */
package com.dorsario.lock.key;


/**
 * Deferred task that reports a reset error with a code fixed at creation.
 */
final class KeyDeviceSettingResetErrorRunnable implements Runnable {
    private final KeyDeviceSettingFragment$1 arg$1;
    private final int arg$2;

    /**
     * Instances come only from lambdaFactory$, which pairs the handler with the code it will later
     * pass on.
     */
    private KeyDeviceSettingResetErrorRunnable(KeyDeviceSettingFragment$1 keyDeviceSettingFragment$1, int i) {
        this.arg$1 = keyDeviceSettingFragment$1;
        this.arg$2 = i;
    }

    public static Runnable lambdaFactory$(KeyDeviceSettingFragment$1 keyDeviceSettingFragment$1, int i) {
        return new KeyDeviceSettingResetErrorRunnable(keyDeviceSettingFragment$1, i);
    }

    @Override // java.lang.Runnable
    public void run() {
        // The int is passed through unchanged; its meaning belongs to onResetError.
        this.arg$1.onResetError(this.arg$2);
    }
}
