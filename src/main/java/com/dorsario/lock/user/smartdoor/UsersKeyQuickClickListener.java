package com.dorsario.lock.user.smartdoor;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Click listener that forwards the clicked view to the fragment's key-quick click handler.
 */
final class UsersKeyQuickClickListener implements View.OnClickListener {
  private final SmartDoorUsersFragment fragment;

  private UsersKeyQuickClickListener(SmartDoorUsersFragment fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener create(SmartDoorUsersFragment fragment) {
    return new UsersKeyQuickClickListener(fragment);
  }

  @Override
  @LambdaForm$Hidden
  public void onClick(View view) {
    fragment.onKeyQuickClick(view);
  }
}
