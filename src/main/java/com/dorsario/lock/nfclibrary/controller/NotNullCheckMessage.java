/*
 * Log-message supplier holding a response payload taken from the pending queue; getMessage renders
 * it through the controller as "!=null" followed by its hex form.
 */
package com.dorsario.lock.nfclibrary.controller;

import com.dorsario.lock.nfclibrary.utils.Logger;

final class NotNullCheckMessage implements Logger.MessageSupplier {
    private final byte[] data;

    private NotNullCheckMessage(byte[] data) {
        this.data = data;
    }

    public static Logger.MessageSupplier create(byte[] data) {
        return new NotNullCheckMessage(data);
    }

    @Override
    public String getMessage() {
        return NfcController.describeNotNull(data);
    }
}
