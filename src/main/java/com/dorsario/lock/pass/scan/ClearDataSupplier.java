/*
 * Adapts SearchDeviceHelper.clearAllData to a TaskCallable, so shutdown can run the clear through
 * RequestHelper on the io scheduler and receive its Boolean.
 */
package com.dorsario.lock.pass.scan;

import com.dorsario.baselib.task.TaskCallable;

final class ClearDataSupplier implements TaskCallable {
  private final SearchDeviceHelper owner;

  private ClearDataSupplier(SearchDeviceHelper e) {
    owner = e;
  }

  public static TaskCallable of(SearchDeviceHelper owner) {
    return new ClearDataSupplier(owner);
  }

  @Override
  public Object call() {
    return owner.clearAllData();
  }
}
