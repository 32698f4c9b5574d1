/*
 * Relays every check-state change of the CompoundButton it is set on to
 * GateWayDetailFragment.onSwitchChanged, passing the button and its new isChecked value unchanged
 * so the fragment can tell which switch changed.
 */
package com.dorsario.lock.user.smartdoor;

import android.widget.CompoundButton;


final class GateWayDetailToggleListener implements CompoundButton.OnCheckedChangeListener {
  private final GateWayDetailFragment fragment;

  private GateWayDetailToggleListener(GateWayDetailFragment fragment) {
    this.fragment = fragment;
  }

  public static CompoundButton.OnCheckedChangeListener create(GateWayDetailFragment fragment) {
    return new GateWayDetailToggleListener(fragment);
  }

  @Override
  public void onCheckedChanged(CompoundButton button, boolean isChecked) {
    fragment.onSwitchChanged(button, isChecked);
  }
}
