/*
 * Sends every value received through this Action1 to SmartDoorDetailsFragment.handleResult, uncast
 * and unchanged; this class performs no type check, so null and any type are forwarded.
 */
package com.dorsario.lock.user.smartdoor;


import rx.functions.Action1;

final class DetailsResultAction implements Action1 {
  private final SmartDoorDetailsFragment fragment;

  private DetailsResultAction(SmartDoorDetailsFragment fragment) {
    this.fragment = fragment;
  }

  public static Action1 create(SmartDoorDetailsFragment fragment) {
    return new DetailsResultAction(fragment);
  }

  @Override
  public void call(Object value) {
    fragment.handleResult(value);
  }
}
