/*
 * Relays each checked-state change from a CompoundButton to SmartDoorDetailsFragment.onToggleTwo,
 * handing over the button that changed and its new isChecked value so the fragment can act on
 * them.
 */
package com.dorsario.lock.user.smartdoor;

import android.widget.CompoundButton;


final class DetailsToggleTwo implements CompoundButton.OnCheckedChangeListener {
  private final SmartDoorDetailsFragment fragment;

  private DetailsToggleTwo(SmartDoorDetailsFragment fragment) {
    this.fragment = fragment;
  }

  public static CompoundButton.OnCheckedChangeListener create(SmartDoorDetailsFragment fragment) {
    return new DetailsToggleTwo(fragment);
  }

  @Override
  public void onCheckedChanged(CompoundButton button, boolean isChecked) {
    fragment.onToggleTwo(button, isChecked);
  }
}
