/*
 * Forwards each value this Action1 receives to GateWayDetailFragment.onUnbindError after a cast to
 * Throwable; a value of another type throws ClassCastException, and null passes through.
 */
package com.dorsario.lock.user.smartdoor;


import rx.functions.Action1;

final class GateWayDetailErrorAction implements Action1 {
  private final GateWayDetailFragment fragment;

  private GateWayDetailErrorAction(GateWayDetailFragment fragment) {
    this.fragment = fragment;
  }

  public static Action1 create(GateWayDetailFragment fragment) {
    return new GateWayDetailErrorAction(fragment);
  }

  @Override
  public void call(Object value) {
    fragment.onUnbindError((Throwable) value);
  }
}
