package com.dorsario.lock.pass.domain;

/**
 * Bus event telling the device search that its data changed and it should run again.
 */
public class DomainEvent {
    public final boolean changed;

    public DomainEvent(boolean changed) {
        this.changed = changed;
    }
}
