package com.dorsario.lock.pass.domain;

/**
 * Bus event posted when the key management page opens (true) and closes (false).
 */
public class KeyPageStateEvent {
    public final boolean open;

    public KeyPageStateEvent(boolean open) {
        this.open = open;
    }
}
