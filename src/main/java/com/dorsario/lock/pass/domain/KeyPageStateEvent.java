/*
 * Immutable bus event; open is set once in the constructor and read directly as a public final
 * field.
 */
package com.dorsario.lock.pass.domain;

import com.dorsario.baselib.event.Event;

/**
 * Bus event posted when the key management page opens (true) and closes (false).
 */
public class KeyPageStateEvent implements Event {
    public final boolean open;

    public KeyPageStateEvent(boolean open) {
        this.open = open;
    }
}
