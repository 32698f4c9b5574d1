/*
 * Casts each received value to a raw List and passes it to DeviceListFragment.showDevices; element
 * types are not checked here, and a non-List value throws ClassCastException.
 */
package com.dorsario.lock.user.smartdoor;

import java.util.List;

import rx.functions.Action1;

final class DeviceListAction implements Action1 {
  private final DeviceListFragment fragment;

  private DeviceListAction(DeviceListFragment fragment) {
    this.fragment = fragment;
  }

  public static Action1 create(DeviceListFragment fragment) {
    return new DeviceListAction(fragment);
  }

  @Override
  public void call(Object value) {
    fragment.showDevices((List) value);
  }
}
