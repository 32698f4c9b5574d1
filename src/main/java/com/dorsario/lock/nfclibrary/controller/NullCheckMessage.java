/*
 * Log-message supplier holding a payload built directly because the pending queue was empty;
 * getMessage renders it as "==null" followed by its hex form.
 */
package com.dorsario.lock.nfclibrary.controller;

import com.dorsario.lock.nfclibrary.utils.Logger;

final class NullCheckMessage implements Logger.MessageSupplier {
    private final byte[] data;

    private NullCheckMessage(byte[] data) {
        this.data = data;
    }

    public static Logger.MessageSupplier create(byte[] data) {
        return new NullCheckMessage(data);
    }

    @Override
    public String getMessage() {
        return NfcController.describeNull(data);
    }
}
