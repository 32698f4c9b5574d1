package com.dorsario.lock.user.smartdoor;

import android.view.View;


/**
 * Click listener that forwards the title bar's delete click to the gateway detail fragment.
 */
final class GateWayDetailClickListener implements View.OnClickListener {
  private final GateWayDetailFragment fragment;

  private GateWayDetailClickListener(GateWayDetailFragment fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener create(GateWayDetailFragment fragment) {
    return new GateWayDetailClickListener(fragment);
  }

  @Override
  public void onClick(View view) {
    fragment.onDeleteClick(view);
  }
}
