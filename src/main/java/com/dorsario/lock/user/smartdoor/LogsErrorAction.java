/*
 * Forwards each value this Action1 receives to SmartDoorLogsFragment.onLoadError after a cast to
 * Throwable; any other type makes the cast throw ClassCastException.
 */
package com.dorsario.lock.user.smartdoor;


import rx.functions.Action1;

final class LogsErrorAction implements Action1 {
  private final SmartDoorLogsFragment fragment;

  private LogsErrorAction(SmartDoorLogsFragment fragment) {
    this.fragment = fragment;
  }

  public static Action1 create(SmartDoorLogsFragment fragment) {
    return new LogsErrorAction(fragment);
  }

  @Override
  public void call(Object value) {
    fragment.onLoadError((Throwable) value);
  }
}
