package com.dorsario.lock.key.results;

import com.dorsario.baselib.event.Event;
import com.dorsario.lock.key.event.KeysEvent;

/**
 * An empty event that is also a KeysEvent, so its type is the whole message.
 */
public class ProgressResult implements Event, KeysEvent {
}
