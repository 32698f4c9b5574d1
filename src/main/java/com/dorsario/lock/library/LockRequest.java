/*
 * Base of the requests that are routed by lock address. The connected flag is plain state: the
 * sender stores it with setConnected and reads it back with getConnectedState, and it is false
 * until set.
 */
package com.dorsario.lock.library;

/**
 * A request LockManager hands to a LockConnector: it names the lock it is for and carries whether
 * the link to that lock was already up when it was sent.
 */
public abstract class LockRequest {
    private boolean connected;

    /** MAC address of the lock, upper case with colons. */
    public abstract String getAddress();

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean getConnectedState() {
        return connected;
    }
}
