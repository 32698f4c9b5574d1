/*
 * Error subscriber for the clear started by SearchDeviceHelper.shutdown: casts the Throwable and
 * passes it, with the stored callback, to the static onStartError.
 */
package com.dorsario.lock.pass.scan;

import rx.functions.Action1;

final class StartErrorAction implements Action1 {
  private final KeyScannerBase.ScanCallback2 callback;

  private StartErrorAction(KeyScannerBase.ScanCallback2 e) {
    callback = e;
  }

  public static Action1 of(KeyScannerBase.ScanCallback2 callback) {
    return new StartErrorAction(callback);
  }

  @Override
  public void call(Object arg) {
    SearchDeviceHelper.onStartError(callback, (Throwable) arg);
  }
}
