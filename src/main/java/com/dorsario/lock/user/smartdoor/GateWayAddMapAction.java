/*
 * Passes each received value to GateWayAddFragment.onSaveSuccess as a raw Map, leaving key and
 * value types unchecked; a non-Map value throws ClassCastException.
 */
package com.dorsario.lock.user.smartdoor;

import java.util.Map;

import rx.functions.Action1;

final class GateWayAddMapAction implements Action1 {
  private final GateWayAddFragment fragment;

  private GateWayAddMapAction(GateWayAddFragment fragment) {
    this.fragment = fragment;
  }

  public static Action1 create(GateWayAddFragment fragment) {
    return new GateWayAddMapAction(fragment);
  }

  @Override
  public void call(Object value) {
    fragment.onSaveSuccess((Map) value);
  }
}
