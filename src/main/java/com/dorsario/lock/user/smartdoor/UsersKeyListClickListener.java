/*
 * Forwards each click on the view it is attached to into SmartDoorUsersFragment.onKeyListClick,
 * passing the clicked view along unchanged and doing nothing else.
 */
package com.dorsario.lock.user.smartdoor;

import android.view.View;


final class UsersKeyListClickListener implements View.OnClickListener {
  private final SmartDoorUsersFragment fragment;

  private UsersKeyListClickListener(SmartDoorUsersFragment fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener create(SmartDoorUsersFragment fragment) {
    return new UsersKeyListClickListener(fragment);
  }

  @Override
  public void onClick(View view) {
    fragment.onKeyListClick(view);
  }
}
