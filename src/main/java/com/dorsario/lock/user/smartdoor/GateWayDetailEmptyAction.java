/*
 * Keeps one shared instance, holding no fragment, that passes each received value to the static
 * GateWayDetailFragment.logClick; getInstance always returns that same object.
 */
package com.dorsario.lock.user.smartdoor;


import rx.functions.Action1;

final class GateWayDetailEmptyAction implements Action1 {
  private static final GateWayDetailEmptyAction INSTANCE = new GateWayDetailEmptyAction();

  private GateWayDetailEmptyAction() {
  }

  public static Action1 getInstance() {
    return INSTANCE;
  }

  @Override
  public void call(Object value) {
    GateWayDetailFragment.logClick(value);
  }
}
