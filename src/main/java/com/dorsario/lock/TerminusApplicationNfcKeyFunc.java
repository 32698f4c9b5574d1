/*
 * Serves the NFC library's KeyProvider by delegating provideKey to
 * TerminusApplication.resolveNfcKey. The string and the given key pass through unchanged, and
 * whatever key the application resolves is returned.
 */
package com.dorsario.lock;

import com.dorsario.lock.nfclibrary.ConciseNfcKey;
import com.dorsario.lock.nfclibrary.callback.KeyProvider;

final class TerminusApplicationNfcKeyFunc implements KeyProvider {
    private final TerminusApplication application;

    private TerminusApplicationNfcKeyFunc(TerminusApplication terminusApplication) {
        this.application = terminusApplication;
    }

    public static KeyProvider create(TerminusApplication terminusApplication) {
        return new TerminusApplicationNfcKeyFunc(terminusApplication);
    }

    @Override
    public ConciseNfcKey provideKey(String str, ConciseNfcKey conciseNfcKey) {
        return this.application.resolveNfcKey(str, conciseNfcKey);
    }
}
