/*
 * Posted to the main-thread handler by ResultForwarder.onSectionsChanged; when it runs it calls
 * dispatchLoadFinished, which tells the current section listener, if any, that sections changed.
 */
package com.dorsario.lock.pass.scan;

final class ForwardRunnable implements Runnable {
    private final KeyScannerBase.ResultForwarder forwarder;
    private ForwardRunnable(KeyScannerBase.ResultForwarder forwarder) {
        this.forwarder = forwarder;
    }
    public static Runnable create(KeyScannerBase.ResultForwarder forwarder) {
        return new ForwardRunnable(forwarder);
    }

    @Override
    public void run() {
        forwarder.dispatchLoadFinished();
    }
}
