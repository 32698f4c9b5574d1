/*
 * Passes every value this Action1 receives straight to SmartDoorDetailsFragment.handleObject
 * without a cast, so no type is rejected here and null reaches the fragment as is.
 */
package com.dorsario.lock.user.smartdoor;


import rx.functions.Action1;

final class DetailsObjectAction implements Action1 {
  private final SmartDoorDetailsFragment fragment;

  private DetailsObjectAction(SmartDoorDetailsFragment fragment) {
    this.fragment = fragment;
  }

  public static Action1 create(SmartDoorDetailsFragment fragment) {
    return new DetailsObjectAction(fragment);
  }

  @Override
  public void call(Object value) {
    fragment.handleObject(value);
  }
}
