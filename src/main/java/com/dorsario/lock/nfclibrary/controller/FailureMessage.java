/*
 * Shared stateless log-message supplier: getMessage returns the controller's text for the failure
 * open state, produced only when getMessage is called.
 */
package com.dorsario.lock.nfclibrary.controller;

import com.dorsario.lock.nfclibrary.utils.Logger;

final class FailureMessage implements Logger.MessageSupplier {
    private static final FailureMessage instance = new FailureMessage();

    private FailureMessage() {
    }

    public static Logger.MessageSupplier getInstance() {
        return instance;
    }

    @Override
    public String getMessage() {
        return NfcController.describeFailure();
    }
}
