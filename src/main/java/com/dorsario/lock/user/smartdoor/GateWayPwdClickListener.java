/*
 * Forwards each click on the view it is attached to into GateWayPwdFragment.onSaveClick, handing
 * over the clicked view unchanged and adding no behaviour of its own.
 */
package com.dorsario.lock.user.smartdoor;

import android.view.View;


final class GateWayPwdClickListener implements View.OnClickListener {
  private final GateWayPwdFragment fragment;

  private GateWayPwdClickListener(GateWayPwdFragment fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener create(GateWayPwdFragment fragment) {
    return new GateWayPwdClickListener(fragment);
  }

  @Override
  public void onClick(View view) {
    fragment.onSaveClick(view);
  }
}
