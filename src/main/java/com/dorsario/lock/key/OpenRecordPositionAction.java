/*
 * Runnable that stores a position when it is created and, when run, passes it to the host's
 * updatePosition, so the value is fixed at posting time.
 */
package com.dorsario.lock.key;


final class OpenRecordPositionAction implements Runnable {
    private final KeyOpenRecordFragment$1 host;

    private final int position;

    private OpenRecordPositionAction(final KeyOpenRecordFragment$1 host, final int position) {
        this.host = host;
        this.position = position;
    }

    public static Runnable create(final KeyOpenRecordFragment$1 host, final int position) {
        return new OpenRecordPositionAction(host, position);
    }

    @Override
    public void run() {
        host.updatePosition(position);
    }
}
