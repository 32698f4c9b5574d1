/*
 * Delivers each value this Action1 receives to SmartDoorDetailsFragment.showInfo as a
 * DeviceDetailBean; a value of another type throws ClassCastException, and showInfo is then not
 * called.
 */
package com.dorsario.lock.user.smartdoor;


import com.dorsario.lock.user.smartdoor.bean.DeviceDetailBean;

import rx.functions.Action1;

final class DetailsInfoAction implements Action1 {
  private final SmartDoorDetailsFragment fragment;

  private DetailsInfoAction(SmartDoorDetailsFragment fragment) {
    this.fragment = fragment;
  }

  public static Action1 create(SmartDoorDetailsFragment fragment) {
    return new DetailsInfoAction(fragment);
  }

  @Override
  public void call(Object value) {
    fragment.showInfo((DeviceDetailBean) value);
  }
}
