/*
 * Forwards each value this Action1 receives to SmartDoorDetailsFragment.showStatus exactly as it
 * arrives; no cast is made here, so values of any type, and null, pass through.
 */
package com.dorsario.lock.user.smartdoor;


import rx.functions.Action1;

final class DetailsStatusAction implements Action1 {
  private final SmartDoorDetailsFragment fragment;

  private DetailsStatusAction(SmartDoorDetailsFragment fragment) {
    this.fragment = fragment;
  }

  public static Action1 create(SmartDoorDetailsFragment fragment) {
    return new DetailsStatusAction(fragment);
  }

  @Override
  public void call(Object value) {
    fragment.showStatus(value);
  }
}
