/*
 * Passes each received value to SmartDoorLogsFragment.onPageLoaded after two casts, first to
 * CollectionResult and then to PagedList; the value must be of both types, or ClassCastException
 * is thrown.
 */
package com.dorsario.lock.user.smartdoor;


import com.dorsario.component.ptr.adapter.PagedList;
import com.dorsario.lock.utils.CollectionResult;

import rx.functions.Action1;

final class LogsRefreshAction implements Action1 {
  private final SmartDoorLogsFragment fragment;

  private LogsRefreshAction(SmartDoorLogsFragment fragment) {
    this.fragment = fragment;
  }

  public static Action1 create(SmartDoorLogsFragment fragment) {
    return new LogsRefreshAction(fragment);
  }

  @Override
  public void call(Object value) {
    fragment.onPageLoaded((PagedList) (CollectionResult) value);
  }
}
