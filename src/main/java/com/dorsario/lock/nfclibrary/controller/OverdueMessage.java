/*
 * Shared stateless log-message supplier: getMessage returns the controller's text for the overdue
 * open state, produced only when getMessage is called.
 */
package com.dorsario.lock.nfclibrary.controller;

import com.dorsario.lock.nfclibrary.utils.Logger;

final class OverdueMessage implements Logger.MessageSupplier {
    private static final OverdueMessage instance = new OverdueMessage();

    private OverdueMessage() {
    }

    public static Logger.MessageSupplier getInstance() {
        return instance;
    }

    @Override
    public String getMessage() {
        return NfcController.describeOverdue();
    }
}
