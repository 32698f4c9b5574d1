package com.dorsario.lock.user.smartdoor;

import android.view.View;


/**
 * Click listener that forwards the clicked view to the fragment's onEmptyAddClick.
 */
final class DeviceListClickListener2 implements View.OnClickListener {
  private final DeviceListFragment fragment;

  private DeviceListClickListener2(DeviceListFragment fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener create(DeviceListFragment fragment) {
    return new DeviceListClickListener2(fragment);
  }

  @Override
  public void onClick(View view) {
    fragment.onEmptyAddClick(view);
  }
}
