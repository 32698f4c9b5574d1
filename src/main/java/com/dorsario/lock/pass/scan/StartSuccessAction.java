/*
 * Success subscriber for the clear started by SearchDeviceHelper.shutdown; it receives
 * clearAllData's Boolean on the main thread and passes it, with the stored callback, to
 * onStartSuccess, which stops the search first.
 */
package com.dorsario.lock.pass.scan;

import rx.functions.Action1;

final class StartSuccessAction implements Action1 {
  private final SearchDeviceHelper owner;
  private final KeyScannerBase.ScanCallback2 callback;

  private StartSuccessAction(SearchDeviceHelper e, KeyScannerBase.ScanCallback2 e2) {
    owner = e;
    callback = e2;
  }

  public static Action1 of(SearchDeviceHelper owner, KeyScannerBase.ScanCallback2 callback) {
    return new StartSuccessAction(owner, callback);
  }

  @Override
  public void call(Object arg) {
    owner.onStartSuccess(callback, (Boolean) arg);
  }
}
