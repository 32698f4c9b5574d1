/*
 * Runnable that captures a fragment and an int at creation and, when run, passes that int to the
 * fragment's showErrorMessage. lambdaFactory$ is the only way to build one, so it can be posted
 * and run later on whatever thread receives it.
 */
package com.dorsario.lock.key;


/**
 * Deferred task that shows the error code fixed at creation.
 */
final class KeyDeviceApplyErrorRunnable implements Runnable {
    private final KeyDeviceApplyManageFragment arg$1;
    private final int arg$2;

    private KeyDeviceApplyErrorRunnable(KeyDeviceApplyManageFragment keyDeviceApplyManageFragment, int i) {
        this.arg$1 = keyDeviceApplyManageFragment;
        this.arg$2 = i;
    }

    public static Runnable lambdaFactory$(KeyDeviceApplyManageFragment keyDeviceApplyManageFragment, int i) {
        return new KeyDeviceApplyErrorRunnable(keyDeviceApplyManageFragment, i);
    }

    @Override // java.lang.Runnable
    public void run() {
        // The index is not checked here; showErrorMessage gets it as it was captured.
        this.arg$1.showErrorMessage(this.arg$2);
    }
}
