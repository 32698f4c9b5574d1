/*
 * Maps each value, cast to ApiResponse, through GateWayDetailFragment.onMessageResponse and
 * returns that result as this Func1's output; a value of another type throws ClassCastException.
 */
package com.dorsario.lock.user.smartdoor;


import com.dorsario.component.bean.ApiResponse;

final class GateWayDetailFunc implements rx.functions.Func1 {
  private final GateWayDetailFragment fragment;

  private GateWayDetailFunc(GateWayDetailFragment fragment) {
    this.fragment = fragment;
  }

  public static rx.functions.Func1 create(GateWayDetailFragment fragment) {
    return new GateWayDetailFunc(fragment);
  }

  @Override
  public Object call(Object value) {
    return fragment.onMessageResponse((ApiResponse) value);
  }
}
