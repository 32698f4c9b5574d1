/*
 * Binds a KeyDeviceSettingFragment to a boolean so that setUpgradeMode runs only when the task
 * framework invokes call(), not when the task is built.
 */
package com.dorsario.lock.key;

import com.dorsario.baselib.task.TaskCallable;


/**
 * Task that sets the upgrade mode, with the mode flag fixed when the task was created.
 */
final class KeyDeviceSettingUpgradeModeCallable implements TaskCallable {
    private final KeyDeviceSettingFragment arg$1;
    private final boolean arg$2;

    private KeyDeviceSettingUpgradeModeCallable(KeyDeviceSettingFragment keyDeviceSettingFragment, boolean z) {
        this.arg$1 = keyDeviceSettingFragment;
        this.arg$2 = z;
    }

    /**
     * Each call builds a new task, and that task holds the fragment strongly until it is dropped.
     */
    public static TaskCallable lambdaFactory$(KeyDeviceSettingFragment keyDeviceSettingFragment, boolean z) {
        return new KeyDeviceSettingUpgradeModeCallable(keyDeviceSettingFragment, z);
    }

    @Override // com.dorsario.baselib.task.TaskCallable
    public Object call() throws Exception {
        // Whatever setUpgradeMode returns, or throws, becomes this task's result or error.
        return this.arg$1.setUpgradeMode(this.arg$2);
    }
}
