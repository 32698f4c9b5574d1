/*
 * Runnable bound to one NetStateReceiver by create; each run calls continueLogout on whichever
 * thread executes it.
 */
package com.dorsario.lock;

/**
 * Lets NetStateReceiver.continueLogout be posted and run later as a Runnable.
 */
final class NetStateReceiverRunnable implements Runnable {
    private final NetStateReceiver receiver;

    private NetStateReceiverRunnable(NetStateReceiver netStateReceiver) {
        this.receiver = netStateReceiver;
    }

    public static Runnable create(NetStateReceiver netStateReceiver) {
        return new NetStateReceiverRunnable(netStateReceiver);
    }

    @Override
    public void run() {
        this.receiver.continueLogout();
    }
}
