/*
 * Shared stateless log-message supplier: getMessage returns the controller's text for the
 * search-key open state, produced only when getMessage is called.
 */
package com.dorsario.lock.nfclibrary.controller;

import com.dorsario.lock.nfclibrary.utils.Logger;

final class SearchKeyMessage implements Logger.MessageSupplier {
    private static final SearchKeyMessage instance = new SearchKeyMessage();

    private SearchKeyMessage() {
    }

    public static Logger.MessageSupplier getInstance() {
        return instance;
    }

    @Override
    public String getMessage() {
        return NfcController.describeSearchKey();
    }
}
