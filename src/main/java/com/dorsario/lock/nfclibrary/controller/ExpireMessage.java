/*
 * Shared stateless log-message supplier: getMessage returns the controller's text for the expire
 * open state, produced only when getMessage is called.
 */
package com.dorsario.lock.nfclibrary.controller;

import com.dorsario.lock.nfclibrary.utils.Logger;

final class ExpireMessage implements Logger.MessageSupplier {
    private static final ExpireMessage instance = new ExpireMessage();

    private ExpireMessage() {
    }

    public static Logger.MessageSupplier getInstance() {
        return instance;
    }

    @Override
    public String getMessage() {
        return NfcController.describeExpire();
    }
}
