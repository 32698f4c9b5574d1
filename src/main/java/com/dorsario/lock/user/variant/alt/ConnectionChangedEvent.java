/*
 * An event type with no members; only its class identifies it.
 */
package com.dorsario.lock.user.variant.alt;

import com.dorsario.baselib.event.Event;

public class ConnectionChangedEvent implements Event {
}
