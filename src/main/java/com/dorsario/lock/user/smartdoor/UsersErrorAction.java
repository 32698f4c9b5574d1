/*
 * Forwards each value this Action1 receives to SmartDoorUsersFragment.onLoadError as a Throwable;
 * a value of any other type makes the cast throw ClassCastException.
 */
package com.dorsario.lock.user.smartdoor;


import rx.functions.Action1;

final class UsersErrorAction implements Action1 {
  private final SmartDoorUsersFragment fragment;

  private UsersErrorAction(SmartDoorUsersFragment fragment) {
    this.fragment = fragment;
  }

  public static Action1 create(SmartDoorUsersFragment fragment) {
    return new UsersErrorAction(fragment);
  }

  @Override
  public void call(Object value) {
    fragment.onLoadError((Throwable) value);
  }
}
