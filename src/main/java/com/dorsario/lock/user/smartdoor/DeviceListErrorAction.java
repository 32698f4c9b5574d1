/*
 * Forwards each value this Action1 receives to DeviceListFragment.onLoadError as a Throwable; a
 * value of any other type makes the cast throw ClassCastException.
 */
package com.dorsario.lock.user.smartdoor;


import rx.functions.Action1;

final class DeviceListErrorAction implements Action1 {
  private final DeviceListFragment fragment;

  private DeviceListErrorAction(DeviceListFragment fragment) {
    this.fragment = fragment;
  }

  public static Action1 create(DeviceListFragment fragment) {
    return new DeviceListErrorAction(fragment);
  }

  @Override
  public void call(Object value) {
    fragment.onLoadError((Throwable) value);
  }
}
