package com.dorsario.lock.user.smartdoor;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Click listener that forwards the clicked view to the fragment's calendar click handler.
 */
final class LogsClickListener implements View.OnClickListener {
  private final SmartDoorLogsFragment fragment;

  private LogsClickListener(SmartDoorLogsFragment fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener create(SmartDoorLogsFragment fragment) {
    return new LogsClickListener(fragment);
  }

  @Override
  @LambdaForm$Hidden
  public void onClick(View view) {
    fragment.onCalendarClick(view);
  }
}
