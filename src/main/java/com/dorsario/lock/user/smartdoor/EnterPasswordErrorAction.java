/*
 * Passes each value this Action1 receives to SmartDoorEnterPasswordFragment.showPasswordError
 * after a cast to Throwable; any other type throws ClassCastException, and null is passed through
 * unchanged.
 */
package com.dorsario.lock.user.smartdoor;


import rx.functions.Action1;

final class EnterPasswordErrorAction implements Action1 {
  private final SmartDoorEnterPasswordFragment fragment;

  private EnterPasswordErrorAction(SmartDoorEnterPasswordFragment fragment) {
    this.fragment = fragment;
  }

  public static Action1 create(SmartDoorEnterPasswordFragment fragment) {
    return new EnterPasswordErrorAction(fragment);
  }

  @Override
  public void call(Object value) {
    fragment.showPasswordError((Throwable) value);
  }
}
