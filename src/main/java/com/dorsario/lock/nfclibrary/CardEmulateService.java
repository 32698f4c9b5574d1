/*
 * Answers NFC readers as an emulated card: each command APDU is logged, handed to the
 * NfcController singleton, and whatever bytes it returns are logged and sent back as the response.
 * On deactivation the controller's finishOpen gets this service and the reason code, and on
 * destruction the service starts itself again. The describe methods build the hex log text, which
 * CommandApduText and ResponseApduText produce only when their getMessage runs.
 */
package com.dorsario.lock.nfclibrary;

import android.annotation.TargetApi;
import android.content.Intent;
import android.nfc.cardemulation.HostApduService;
import android.os.Build;
import android.os.Bundle;

import com.dorsario.component.helper.DisplayUtils;
import com.dorsario.lock.nfclibrary.controller.NfcController;
import com.dorsario.lock.nfclibrary.utils.HexUtils;
import com.dorsario.lock.nfclibrary.utils.Logger;

@TargetApi(Build.VERSION_CODES.KITKAT)
public final class CardEmulateService extends HostApduService {
  /**
   * START_STICKY asks Android to recreate the service after its process is killed.
   */
  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    return START_STICKY;
  }

  static String describeCommand(byte[] commandApdu) {
    return "commandApdu = " + HexUtils.bytesToHex(commandApdu);
  }

  @Override public byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {
    Logger.logLazy("ApduService", CommandApduText.of(commandApdu));
    byte[] result = NfcController.getInstance().handleBytes(commandApdu);
    Logger.logLazy("ApduService", ResponseApduText.of(result));
    return result;
  }

  static String describeResponse(byte[] responseApdu) {
    return "responseApdu = " + HexUtils.bytesToHex(responseApdu);
  }

  @Override public void onDeactivated(int reason) {
    NfcController.getInstance().finishOpen(this, reason);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // Restart the service so card emulation stays available
    DisplayUtils.startService(this,
        new Intent(this, CardEmulateService.class));
  }
}
