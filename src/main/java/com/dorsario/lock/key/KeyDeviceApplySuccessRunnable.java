/*
 * Runnable that captures a fragment and a LockResult at creation and, when run, passes that result
 * to the fragment's onApplySuccess. lambdaFactory$ is the only way to build one, and it runs on
 * whatever thread it is posted to.
 */
package com.dorsario.lock.key;

import com.dorsario.lock.library.LockResult;


/**
 * Deferred task holding the lock's answer to an apply, handed to onApplySuccess when it runs.
 */
final class KeyDeviceApplySuccessRunnable implements Runnable {
    private final KeyDeviceApplyManageFragment arg$1;
    private final LockResult arg$2;

    private KeyDeviceApplySuccessRunnable(KeyDeviceApplyManageFragment keyDeviceApplyManageFragment, LockResult lockResult) {
        this.arg$1 = keyDeviceApplyManageFragment;
        this.arg$2 = lockResult;
    }

    public static Runnable lambdaFactory$(KeyDeviceApplyManageFragment keyDeviceApplyManageFragment, LockResult lockResult) {
        return new KeyDeviceApplySuccessRunnable(keyDeviceApplyManageFragment, lockResult);
    }

    @Override // java.lang.Runnable
    public void run() {
        // The result was captured at creation, so this handles that result even if later ones have
        // come in.
        this.arg$1.onApplySuccess(this.arg$2);
    }
}
