/*
 * Shared stateless log-message supplier: getMessage returns the controller's text for the hidden
 * open state, produced only when getMessage is called.
 */
package com.dorsario.lock.nfclibrary.controller;

import com.dorsario.lock.nfclibrary.utils.Logger;

final class HiddenMessage implements Logger.MessageSupplier {
    private static final HiddenMessage instance = new HiddenMessage();

    private HiddenMessage() {
    }

    public static Logger.MessageSupplier getInstance() {
        return instance;
    }

    @Override
    public String getMessage() {
        return NfcController.describeHidden();
    }
}
