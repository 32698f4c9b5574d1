package com.dorsario.lock.key.results;

import com.dorsario.baselib.event.Event;

/**
 * Event carrying a single integer code and nothing else.
 */
public class CodeResult implements Event {
  public int code;
}
