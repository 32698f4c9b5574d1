/*
 * Delivers each received value to SmartDoorEnterPasswordFragment.onPasswordEntered cast to String;
 * a non-String value throws ClassCastException, while null passes the cast and reaches the
 * fragment.
 */
package com.dorsario.lock.user.smartdoor;


import rx.functions.Action1;

final class EnterPasswordStringAction implements Action1 {
  private final SmartDoorEnterPasswordFragment fragment;

  private EnterPasswordStringAction(SmartDoorEnterPasswordFragment fragment) {
    this.fragment = fragment;
  }

  public static Action1 create(SmartDoorEnterPasswordFragment fragment) {
    return new EnterPasswordStringAction(fragment);
  }

  @Override
  public void call(Object value) {
    fragment.onPasswordEntered((String) value);
  }
}
