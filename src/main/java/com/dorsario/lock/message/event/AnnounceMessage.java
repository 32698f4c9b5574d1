package com.dorsario.lock.message.event;

import com.dorsario.baselib.event.Event;

/**
 * Posted when a door is being opened: announce boards and open-door ads close, and pending key ad
 * requests are cancelled.
 */
public class AnnounceMessage implements Event {
}
