/*
 * Bridges the NFC library's OpenResultListener to TerminusApplication. Each open result, the key
 * and its boolean flag, is passed unchanged to updateNfcKey on the application given to create.
 */
package com.dorsario.lock;

import com.dorsario.lock.nfclibrary.ConciseNfcKey;
import com.dorsario.lock.nfclibrary.callback.OpenResultListener;

final class NfcKeyListener implements OpenResultListener {
    private final TerminusApplication application;

    private NfcKeyListener(TerminusApplication terminusApplication) {
        this.application = terminusApplication;
    }

    public static OpenResultListener create(TerminusApplication terminusApplication) {
        return new NfcKeyListener(terminusApplication);
    }

    @Override
    public void onOpenResult(ConciseNfcKey conciseNfcKey, boolean z) {
        this.application.updateNfcKey(conciseNfcKey, z);
    }
}
