/*
 * Shared stateless log-message supplier: getMessage returns the controller's text for the success
 * open state, produced only when getMessage is called.
 */
package com.dorsario.lock.nfclibrary.controller;

import com.dorsario.lock.nfclibrary.utils.Logger;

final class SuccessMessage implements Logger.MessageSupplier {
    private static final SuccessMessage instance = new SuccessMessage();

    private SuccessMessage() {
    }

    public static Logger.MessageSupplier getInstance() {
        return instance;
    }

    @Override
    public String getMessage() {
        return NfcController.describeSuccess();
    }
}
