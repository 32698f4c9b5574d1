/*
 * Defers the log line for the non-zero key type path until getMessage is called;
 * CommandApdu.passwordText builds it without the key's contents.
 */
package com.dorsario.lock.nfclibrary.apdu;

import com.dorsario.lock.nfclibrary.ConciseNfcKey;
import com.dorsario.lock.nfclibrary.utils.Logger;

final class PasswordMessage implements Logger.MessageSupplier {

    private final ConciseNfcKey key;

    private PasswordMessage(ConciseNfcKey key) {
        this.key = key;
    }

    public static Logger.MessageSupplier of(ConciseNfcKey key) {
        return new PasswordMessage(key);
    }

    @Override
    public String getMessage() {
        return CommandApdu.passwordText(key);
    }
}
