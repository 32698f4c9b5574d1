/*
 * Holds a key so that the log line naming its uuid is built by CommandApdu.uuidText only when
 * getMessage runs.
 */
package com.dorsario.lock.nfclibrary.apdu;

import com.dorsario.lock.nfclibrary.ConciseNfcKey;
import com.dorsario.lock.nfclibrary.utils.Logger;

final class UuidMessage implements Logger.MessageSupplier {

    private final ConciseNfcKey key;

    private UuidMessage(ConciseNfcKey key) {
        this.key = key;
    }

    public static Logger.MessageSupplier of(ConciseNfcKey key) {
        return new UuidMessage(key);
    }

    @Override
    public String getMessage() {
        return CommandApdu.uuidText(key);
    }
}
