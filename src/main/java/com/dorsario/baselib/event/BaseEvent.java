package com.dorsario.baselib.event;

/**
 * Root of every event type that goes over {@link EventBusHelper}. IEvent, BusEvent and Event
 * extend it in a line, so an event declared as any of them is also a BaseEvent and can be
 * subscribed through the presenters' event methods.
 */
public interface BaseEvent {
}
