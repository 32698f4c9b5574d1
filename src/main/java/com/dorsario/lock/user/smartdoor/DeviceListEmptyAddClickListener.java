/*
 * Instances come only from create, because the constructor is private. Each keeps a strong
 * reference to its DeviceListFragment for as long as the view holds the listener.
 */
package com.dorsario.lock.user.smartdoor;

import android.view.View;


/**
 * Click listener of the empty view's add button: forwards the clicked view to onEmptyAddClick.
 */
final class DeviceListEmptyAddClickListener implements View.OnClickListener {
  private final DeviceListFragment fragment;

  private DeviceListEmptyAddClickListener(DeviceListFragment fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener create(DeviceListFragment fragment) {
    return new DeviceListEmptyAddClickListener(fragment);
  }

  @Override
  public void onClick(View view) {
    fragment.onEmptyAddClick(view);
  }
}
