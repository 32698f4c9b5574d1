/*
 * Event-bus subscriber registered by SearchDeviceHelper for KeyErrorResult events; each event is
 * cast and forwarded to onKeyChanged, which marks the key list for reloading.
 */
package com.dorsario.lock.pass.scan;

import com.dorsario.lock.key.results.KeyErrorResult;

import rx.functions.Action1;

final class KeyChangeAction implements Action1 {
  private final SearchDeviceHelper owner;

  private KeyChangeAction(SearchDeviceHelper e) {
    owner = e;
  }

  public static Action1 of(SearchDeviceHelper owner) {
    return new KeyChangeAction(owner);
  }

  @Override
  public void call(Object arg) {
    owner.onKeyChanged((KeyErrorResult) arg);
  }
}
