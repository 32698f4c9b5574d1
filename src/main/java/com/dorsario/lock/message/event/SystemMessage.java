package com.dorsario.lock.message.event;

import com.dorsario.baselib.event.Event;

/**
 * Posted when a new system message arrived, so that the system message list reloads.
 */
public class SystemMessage implements Event {
}
