/*
 * Hands each value this Action1 receives to GateWayDetailFragment.onGatewayLoaded as a
 * DeviceDetailBean; a value of another type throws ClassCastException, so onGatewayLoaded sees
 * only DeviceDetailBean or null.
 */
package com.dorsario.lock.user.smartdoor;


import com.dorsario.lock.user.smartdoor.bean.DeviceDetailBean;

import rx.functions.Action1;

final class GateWayDetailInfoAction implements Action1 {
  private final GateWayDetailFragment fragment;

  private GateWayDetailInfoAction(GateWayDetailFragment fragment) {
    this.fragment = fragment;
  }

  public static Action1 create(GateWayDetailFragment fragment) {
    return new GateWayDetailInfoAction(fragment);
  }

  @Override
  public void call(Object value) {
    fragment.onGatewayLoaded((DeviceDetailBean) value);
  }
}
