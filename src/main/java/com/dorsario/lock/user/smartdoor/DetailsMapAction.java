/*
 * Hands each received value to SmartDoorDetailsFragment.showMap as a raw Map, so its key and value
 * types go unchecked here; a value that is not a Map throws ClassCastException.
 */
package com.dorsario.lock.user.smartdoor;

import java.util.Map;

import rx.functions.Action1;

final class DetailsMapAction implements Action1 {
  private final SmartDoorDetailsFragment fragment;

  private DetailsMapAction(SmartDoorDetailsFragment fragment) {
    this.fragment = fragment;
  }

  public static Action1 create(SmartDoorDetailsFragment fragment) {
    return new DetailsMapAction(fragment);
  }

  @Override
  public void call(Object value) {
    fragment.showMap((Map) value);
  }
}
