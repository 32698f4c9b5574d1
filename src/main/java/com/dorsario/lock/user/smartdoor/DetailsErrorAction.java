/*
 * Adapts an RxJava 1 Action1 callback onto SmartDoorDetailsFragment.handleError by casting each
 * received value to Throwable; a value of another type throws ClassCastException, and null passes
 * through as null.
 */
package com.dorsario.lock.user.smartdoor;


import rx.functions.Action1;

final class DetailsErrorAction implements Action1 {
  private final SmartDoorDetailsFragment fragment;

  private DetailsErrorAction(SmartDoorDetailsFragment fragment) {
    this.fragment = fragment;
  }

  public static Action1 create(SmartDoorDetailsFragment fragment) {
    return new DetailsErrorAction(fragment);
  }

  @Override
  public void call(Object value) {
    fragment.handleError((Throwable) value);
  }
}
