/*
 * Forwards each click on the view it is attached to into SmartDoorUsersFragment.onAddUserClick,
 * passing the clicked view through unchanged.
 */
package com.dorsario.lock.user.smartdoor;

import android.view.View;


final class UsersClickListener implements View.OnClickListener {
  private final SmartDoorUsersFragment fragment;

  private UsersClickListener(SmartDoorUsersFragment fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener create(SmartDoorUsersFragment fragment) {
    return new UsersClickListener(fragment);
  }

  @Override
  public void onClick(View view) {
    fragment.onAddUserClick(view);
  }
}
