/*
 * Implements OnPickerSelectListener for SmartDoorLogsFragment, handing the selected PickerItem and
 * the long time value from onPickerSelected straight to onDateSelected, with no change or check on
 * either argument.
 */
package com.dorsario.lock.user.smartdoor;


import com.dorsario.component.pickerview.PickerItem;
import com.dorsario.component.pickerview.listener.OnPickerSelectListener;

final class LogsPickerListener implements OnPickerSelectListener {
  private final SmartDoorLogsFragment fragment;

  private LogsPickerListener(SmartDoorLogsFragment fragment) {
    this.fragment = fragment;
  }

  public static OnPickerSelectListener create(SmartDoorLogsFragment fragment) {
    return new LogsPickerListener(fragment);
  }

  @Override
  public void onPickerSelected(PickerItem picker, long time) {
    fragment.onDateSelected(picker, time);
  }
}
