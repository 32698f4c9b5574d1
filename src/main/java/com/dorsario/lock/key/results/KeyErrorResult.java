package com.dorsario.lock.key.results;

import com.dorsario.baselib.event.Event;
import com.dorsario.lock.key.bean.KeyBean;

/**
 * An event carrying an integer error code, the Throwable, and the KeyBean involved.
 */
public class KeyErrorResult implements Event {
  public int code;
  public Throwable error;
  public KeyBean key;
}
