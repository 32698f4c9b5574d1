/*
 * Forwards each click on the view it is attached to into SmartDoorUsersFragment.onKeyQuickClick,
 * passing the clicked view along unchanged and doing nothing else.
 */
package com.dorsario.lock.user.smartdoor;

import android.view.View;


final class UsersKeyQuickClickListener implements View.OnClickListener {
  private final SmartDoorUsersFragment fragment;

  private UsersKeyQuickClickListener(SmartDoorUsersFragment fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener create(SmartDoorUsersFragment fragment) {
    return new UsersKeyQuickClickListener(fragment);
  }

  @Override
  public void onClick(View view) {
    fragment.onKeyQuickClick(view);
  }
}
