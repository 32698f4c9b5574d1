package com.dorsario.baselib.event;

/**
 * An event posted on the app's bus.
 */
public interface IEvent extends BaseEvent {
}
