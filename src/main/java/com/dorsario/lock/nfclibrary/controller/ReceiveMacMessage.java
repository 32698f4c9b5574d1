/*
 * Shared stateless log-message supplier: getMessage returns the controller's text for the
 * receive-MAC open state, produced only when getMessage is called.
 */
package com.dorsario.lock.nfclibrary.controller;

import com.dorsario.lock.nfclibrary.utils.Logger;

final class ReceiveMacMessage implements Logger.MessageSupplier {
    private static final ReceiveMacMessage instance = new ReceiveMacMessage();

    private ReceiveMacMessage() {
    }

    public static Logger.MessageSupplier getInstance() {
        return instance;
    }

    @Override
    public String getMessage() {
        return NfcController.describeReceiveMac();
    }
}
