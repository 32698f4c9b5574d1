/*
 * Defers the before-encryption log line until getMessage is called; CommandApdu.beforeEncryptText
 * builds it and leaves the given text out.
 */
package com.dorsario.lock.nfclibrary.apdu;

import com.dorsario.lock.nfclibrary.utils.Logger;

final class BeforeEncryptMessage implements Logger.MessageSupplier {

    private final String text;

    private BeforeEncryptMessage(String text) {
        this.text = text;
    }

    public static Logger.MessageSupplier of(String text) {
        return new BeforeEncryptMessage(text);
    }

    @Override
    public String getMessage() {
        return CommandApdu.beforeEncryptText(text);
    }
}
