/*
 * Immutable bus event whose single flag, changed, is fixed at construction and read directly by
 * subscribers.
 */
package com.dorsario.lock.pass.domain;

import com.dorsario.baselib.event.Event;

/**
 * Bus event telling the device search that its data changed and it should run again.
 */
public class DomainEvent implements Event {
    public final boolean changed;

    public DomainEvent(boolean changed) {
        this.changed = changed;
    }
}
