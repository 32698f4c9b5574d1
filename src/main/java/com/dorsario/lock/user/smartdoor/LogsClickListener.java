/*
 * Forwards each click on the view it is attached to into SmartDoorLogsFragment.onCalendarClick,
 * passing the clicked view through unchanged.
 */
package com.dorsario.lock.user.smartdoor;

import android.view.View;


final class LogsClickListener implements View.OnClickListener {
  private final SmartDoorLogsFragment fragment;

  private LogsClickListener(SmartDoorLogsFragment fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener create(SmartDoorLogsFragment fragment) {
    return new LogsClickListener(fragment);
  }

  @Override
  public void onClick(View view) {
    fragment.onCalendarClick(view);
  }
}
