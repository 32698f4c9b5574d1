/*
 * Runnable that BootstrapScanHelper.start() submits to the thread pool; run() blocks in scanLoop
 * until that scan session ends.
 */
package com.dorsario.lock.key.opendoor;


final class ScanLoopRunnable implements Runnable {
    private final BootstrapScanHelper helper;

    private ScanLoopRunnable(BootstrapScanHelper helper) {
        this.helper = helper;
    }

    public static Runnable create(BootstrapScanHelper helper) {
        return new ScanLoopRunnable(helper);
    }

    @Override
    public void run() {
        helper.scanLoop();
    }
}
