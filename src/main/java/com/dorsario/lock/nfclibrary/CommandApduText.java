/*
 * Defers building the command APDU's log text: the array is held by reference and turned into hex
 * by CardEmulateService.describeCommand only when getMessage is called.
 */
package com.dorsario.lock.nfclibrary;

import com.dorsario.lock.nfclibrary.utils.Logger;

final class CommandApduText implements Logger.MessageSupplier {
  private final byte[] commandApdu;

  private CommandApduText(byte[] commandApdu) {
    this.commandApdu = commandApdu;
  }

  public static Logger.MessageSupplier of(byte[] commandApdu) {
    return new CommandApduText(commandApdu);
  }

  @Override public String getMessage() {
    return CardEmulateService.describeCommand(commandApdu);
  }
}
