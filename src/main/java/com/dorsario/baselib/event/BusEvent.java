package com.dorsario.baselib.event;

/**
 * An event that fragments subscribe to through BaseFragment.subscribeEvent.
 */
public interface BusEvent extends IEvent {
}
