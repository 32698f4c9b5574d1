/*
 * Forwards each value this Action1 receives to GateWayAddFragment.onSaveError as a Throwable; any
 * other type makes the cast throw ClassCastException before the fragment is called.
 */
package com.dorsario.lock.user.smartdoor;


import rx.functions.Action1;

final class GateWayAddErrorAction implements Action1 {
  private final GateWayAddFragment fragment;

  private GateWayAddErrorAction(GateWayAddFragment fragment) {
    this.fragment = fragment;
  }

  public static Action1 create(GateWayAddFragment fragment) {
    return new GateWayAddErrorAction(fragment);
  }

  @Override
  public void call(Object value) {
    fragment.onSaveError((Throwable) value);
  }
}
