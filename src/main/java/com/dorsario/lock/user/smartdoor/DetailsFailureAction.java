/*
 * Routes each value this Action1 receives to SmartDoorDetailsFragment.handleFailure after a cast
 * to Throwable; any other type throws ClassCastException before the fragment is reached.
 */
package com.dorsario.lock.user.smartdoor;


import rx.functions.Action1;

final class DetailsFailureAction implements Action1 {
  private final SmartDoorDetailsFragment fragment;

  private DetailsFailureAction(SmartDoorDetailsFragment fragment) {
    this.fragment = fragment;
  }

  public static Action1 create(SmartDoorDetailsFragment fragment) {
    return new DetailsFailureAction(fragment);
  }

  @Override
  public void call(Object value) {
    fragment.handleFailure((Throwable) value);
  }
}
