package com.dorsario.lock.user.smartdoor;

import android.view.View;


/**
 * Second click listener on the same fragment; it passes the click to the fragment's onClick, which
 * picks the action by view id.
 */
final class GateWayDetailSecondaryClickListener implements View.OnClickListener {
  private final GateWayDetailFragment fragment;

  private GateWayDetailSecondaryClickListener(GateWayDetailFragment fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener create(GateWayDetailFragment fragment) {
    return new GateWayDetailSecondaryClickListener(fragment);
  }

  @Override
  public void onClick(View view) {
    fragment.onClick(view);
  }
}
