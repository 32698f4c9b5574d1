/*
 * Forwards every value this Action1 receives to GateWayDetailFragment.onUnbindSuccess unchanged
 * and uncast, so values of any type, including null, reach the fragment.
 */
package com.dorsario.lock.user.smartdoor;


import rx.functions.Action1;

final class GateWayDetailDataAction implements Action1 {
  private final GateWayDetailFragment fragment;

  private GateWayDetailDataAction(GateWayDetailFragment fragment) {
    this.fragment = fragment;
  }

  public static Action1 create(GateWayDetailFragment fragment) {
    return new GateWayDetailDataAction(fragment);
  }

  @Override
  public void call(Object value) {
    fragment.onUnbindSuccess(value);
  }
}
