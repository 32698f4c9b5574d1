/*
 * Casts each received value to a raw ArrayList for SmartDoorUsersFragment.setUsers; any other List
 * implementation throws ClassCastException, and element types go unchecked.
 */
package com.dorsario.lock.user.smartdoor;

import java.util.ArrayList;

import rx.functions.Action1;

final class UsersListAction implements Action1 {
  private final SmartDoorUsersFragment fragment;

  private UsersListAction(SmartDoorUsersFragment fragment) {
    this.fragment = fragment;
  }

  public static Action1 create(SmartDoorUsersFragment fragment) {
    return new UsersListAction(fragment);
  }

  @Override
  public void call(Object value) {
    fragment.setUsers((ArrayList) value);
  }
}
