/*
 * Immutable event holding a message kind and its new unread count; readers tell the kinds apart by
 * type.
 */
package com.dorsario.lock.message.event;

import com.dorsario.baselib.event.Event;

/**
 * A changed unread count: type 1 system messages, 2 key applications, 3 service messages.
 */
public class UnreadCountEvent implements Event {
    public final int type;
    public final int count;

    public UnreadCountEvent(int type, int count) {
        this.type = type;
        this.count = count;
    }
}
