/*
 * Defers building the response APDU's log text: the array is held by reference and turned into hex
 * by CardEmulateService.describeResponse only when getMessage is called.
 */
package com.dorsario.lock.nfclibrary;

import com.dorsario.lock.nfclibrary.utils.Logger;

final class ResponseApduText implements Logger.MessageSupplier {
  private final byte[] responseApdu;

  private ResponseApduText(byte[] responseApdu) {
    this.responseApdu = responseApdu;
  }

  public static Logger.MessageSupplier of(byte[] responseApdu) {
    return new ResponseApduText(responseApdu);
  }

  @Override public String getMessage() {
    return CardEmulateService.describeResponse(responseApdu);
  }
}
