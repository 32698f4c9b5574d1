package com.dorsario.lock.key.results;

import com.dorsario.baselib.event.Event;
import com.dorsario.lock.key.event.KeysEvent;

/**
 * An event carrying one integer code, typed as both Event and KeysEvent.
 */
public class CodeResult implements Event, KeysEvent {
  public int code;
}
