package com.dorsario.lock.key.results;

import com.dorsario.baselib.event.Event;

/**
 * An event with no fields of its own that subclasses KeyPageCloseResult.
 */
public class ConfirmResult extends KeyPageCloseResult implements Event {
}
