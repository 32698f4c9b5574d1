/*
 * Passes every value this Action1 receives to GateWayPwdFragment.onCodeSent exactly as it arrives,
 * without a cast, so values of any type reach the fragment.
 */
package com.dorsario.lock.user.smartdoor;


import rx.functions.Action1;

final class GateWayPwdDataAction implements Action1 {
  private final GateWayPwdFragment fragment;

  private GateWayPwdDataAction(GateWayPwdFragment fragment) {
    this.fragment = fragment;
  }

  public static Action1 create(GateWayPwdFragment fragment) {
    return new GateWayPwdDataAction(fragment);
  }

  @Override
  public void call(Object value) {
    fragment.onCodeSent(value);
  }
}
