package com.dorsario.lock.key.opendoor;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Pool task that runs one scanLoop; it is queued by start() when no loop is running.
 */
final class ScanLoopRunnable implements Runnable {
    private final BootstrapScanHelper helper;

    private ScanLoopRunnable(BootstrapScanHelper helper) {
        this.helper = helper;
    }

    public static Runnable create(BootstrapScanHelper helper) {
        return new ScanLoopRunnable(helper);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        helper.scanLoop();
    }
}
