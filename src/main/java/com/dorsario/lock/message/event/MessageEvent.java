/*
 * Event carrying a list of announcement items; the list is held as given, not copied.
 */
package com.dorsario.lock.message.event;

import com.dorsario.baselib.event.Event;

import java.util.List;

/**
 * The announcements to show on the home screen's announce board.
 */
public class MessageEvent implements Event {
    public final List<Object> items;

    public MessageEvent(List<Object> items) {
        this.items = items;
    }
}
