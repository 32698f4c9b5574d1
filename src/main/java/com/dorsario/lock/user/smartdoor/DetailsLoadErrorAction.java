/*
 * Forwards each value this Action1 receives to SmartDoorDetailsFragment.showLoadError as a
 * Throwable; the cast throws ClassCastException for other types, and null is passed on unchanged.
 */
package com.dorsario.lock.user.smartdoor;


import rx.functions.Action1;

final class DetailsLoadErrorAction implements Action1 {
  private final SmartDoorDetailsFragment fragment;

  private DetailsLoadErrorAction(SmartDoorDetailsFragment fragment) {
    this.fragment = fragment;
  }

  public static Action1 create(SmartDoorDetailsFragment fragment) {
    return new DetailsLoadErrorAction(fragment);
  }

  @Override
  public void call(Object value) {
    fragment.showLoadError((Throwable) value);
  }
}
