/*
 * Shared stateless log-message supplier: getMessage returns the controller's text for the original
 * open state, produced only when getMessage is called.
 */
package com.dorsario.lock.nfclibrary.controller;

import com.dorsario.lock.nfclibrary.utils.Logger;

final class OriginalMessage implements Logger.MessageSupplier {
    private static final OriginalMessage instance = new OriginalMessage();

    private OriginalMessage() {
    }

    public static Logger.MessageSupplier getInstance() {
        return instance;
    }

    @Override
    public String getMessage() {
        return NfcController.describeOriginal();
    }
}
