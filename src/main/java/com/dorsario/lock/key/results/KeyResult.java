package com.dorsario.lock.key.results;

import com.dorsario.baselib.event.Event;
import com.dorsario.lock.key.bean.KeyBean;

/**
 * An event that holds the KeyBean given to its constructor in a public field.
 */
public class KeyResult implements Event {
  public KeyBean key;
  public KeyResult(KeyBean key) {
    this.key = key;
  }
}
