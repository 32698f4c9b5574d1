/*
 * Shared stateless log-message supplier: getMessage returns the controller's text for the
 * key-error open state, produced only when getMessage is called.
 */
package com.dorsario.lock.nfclibrary.controller;

import com.dorsario.lock.nfclibrary.utils.Logger;

final class KeyErrorMessage implements Logger.MessageSupplier {
    private static final KeyErrorMessage instance = new KeyErrorMessage();

    private KeyErrorMessage() {
    }

    public static Logger.MessageSupplier getInstance() {
        return instance;
    }

    @Override
    public String getMessage() {
        return NfcController.describeKeyError();
    }
}
