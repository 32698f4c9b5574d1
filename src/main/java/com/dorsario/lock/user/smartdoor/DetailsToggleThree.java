/*
 * Forwards each check-state change of the CompoundButton it is attached to into
 * SmartDoorDetailsFragment.onToggleThree, passing the button itself along with the new isChecked
 * value, neither of them altered.
 */
package com.dorsario.lock.user.smartdoor;

import android.widget.CompoundButton;


final class DetailsToggleThree implements CompoundButton.OnCheckedChangeListener {
  private final SmartDoorDetailsFragment fragment;

  private DetailsToggleThree(SmartDoorDetailsFragment fragment) {
    this.fragment = fragment;
  }

  public static CompoundButton.OnCheckedChangeListener create(SmartDoorDetailsFragment fragment) {
    return new DetailsToggleThree(fragment);
  }

  @Override
  public void onCheckedChanged(CompoundButton button, boolean isChecked) {
    fragment.onToggleThree(button, isChecked);
  }
}
