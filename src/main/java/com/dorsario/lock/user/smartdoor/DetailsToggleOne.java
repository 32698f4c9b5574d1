/*
 * Relays check-state changes of a CompoundButton to SmartDoorDetailsFragment.onToggleOne, passing
 * both the button and its new state, so the fragment receives which button fired and whether it is
 * now checked.
 */
package com.dorsario.lock.user.smartdoor;

import android.widget.CompoundButton;


final class DetailsToggleOne implements CompoundButton.OnCheckedChangeListener {
  private final SmartDoorDetailsFragment fragment;

  private DetailsToggleOne(SmartDoorDetailsFragment fragment) {
    this.fragment = fragment;
  }

  public static CompoundButton.OnCheckedChangeListener create(SmartDoorDetailsFragment fragment) {
    return new DetailsToggleOne(fragment);
  }

  @Override
  public void onCheckedChanged(CompoundButton button, boolean isChecked) {
    fragment.onToggleOne(button, isChecked);
  }
}
