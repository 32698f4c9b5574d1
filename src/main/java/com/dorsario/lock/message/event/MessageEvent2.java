package com.dorsario.lock.message.event;

import com.dorsario.baselib.event.Event;

/**
 * A changed unread count: type 1 system messages, 2 key applications, 3 service messages.
 */
public class MessageEvent2 implements Event {
    public final int type;
    public final int count;

    public MessageEvent2(int type, int count) {
        this.type = type;
        this.count = count;
    }
}
