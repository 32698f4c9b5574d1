/*
 * Stateless log message for a failed key lookup, shared as one instance; getMessage returns
 * CommandApdu.noKeyText.
 */
package com.dorsario.lock.nfclibrary.apdu;

import com.dorsario.lock.nfclibrary.utils.Logger;

final class NoKeyMessage implements Logger.MessageSupplier {

    private static final NoKeyMessage INSTANCE = new NoKeyMessage();

    private NoKeyMessage() {
    }

    public static Logger.MessageSupplier getInstance() {
        return INSTANCE;
    }

    @Override
    public String getMessage() {
        return CommandApdu.noKeyText();
    }
}
