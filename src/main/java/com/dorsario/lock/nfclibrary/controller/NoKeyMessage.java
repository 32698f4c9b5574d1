/*
 * Shared stateless log-message supplier: getMessage returns the controller's text for the no-key
 * open state, produced only when getMessage is called.
 */
package com.dorsario.lock.nfclibrary.controller;

import com.dorsario.lock.nfclibrary.utils.Logger;

final class NoKeyMessage implements Logger.MessageSupplier {
    private static final NoKeyMessage instance = new NoKeyMessage();

    private NoKeyMessage() {
    }

    public static Logger.MessageSupplier getInstance() {
        return instance;
    }

    @Override
    public String getMessage() {
        return NfcController.describeNoKey();
    }
}
