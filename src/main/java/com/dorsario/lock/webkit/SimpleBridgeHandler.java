/*
 * Logs each call the page makes with the subclass's simple name and never calls the callback, so
 * any page callback sent with the call stays unanswered.
 */
package com.dorsario.lock.webkit;

import android.util.Log;

/**
 * A bridge handler that only logs the call; it sends no answer to the page.
 */
public class SimpleBridgeHandler implements WVJBWebViewClient.WVJBHandler {

    @Override
    public void handle(Object data, WVJBWebViewClient.WVJBResponseCallback responseCallback) {
        Log.d("BridgeHandler", getClass().getSimpleName() + " <- " + data);
    }
}
