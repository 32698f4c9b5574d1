/*
 * Wraps an encrypted command string for lazy logging, so the log text is built by
 * CommandApdu.afterEncryptText only when getMessage is called.
 */
package com.dorsario.lock.nfclibrary.apdu;

import com.dorsario.lock.nfclibrary.utils.Logger;

final class AfterEncryptMessage implements Logger.MessageSupplier {

    private final String text;

    private AfterEncryptMessage(String text) {
        this.text = text;
    }

    public static Logger.MessageSupplier of(String text) {
        return new AfterEncryptMessage(text);
    }

    @Override
    public String getMessage() {
        return CommandApdu.afterEncryptText(text);
    }
}
