package com.dorsario.baselib.event;

/**
 * The event type most result and state classes implement. It is a BusEvent, so it is accepted by
 * every subscribe method of the bus.
 */
public interface Event extends BusEvent {
}
