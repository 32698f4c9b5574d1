/*
 * Shared stateless log-message supplier: getMessage returns the controller's text for the waiting
 * open state, produced only when getMessage is called.
 */
package com.dorsario.lock.nfclibrary.controller;

import com.dorsario.lock.nfclibrary.utils.Logger;

final class WaitingMessage implements Logger.MessageSupplier {
    private static final WaitingMessage instance = new WaitingMessage();

    private WaitingMessage() {
    }

    public static Logger.MessageSupplier getInstance() {
        return instance;
    }

    @Override
    public String getMessage() {
        return NfcController.describeWaiting();
    }
}
