/*
 * Logs each call from the page with the subclass's simple name, then answers the page's callback
 * with fixed text; subclasses run after this through super.handle.
 */
package com.dorsario.lock.webkit;

import android.util.Log;

/**
 * A bridge handler that answers the page's callback with {"code":0} once the call is received.
 * Subclasses call super.handle and then do their work.
 */
public class BaseBridgeHandler implements WVJBWebViewClient.WVJBHandler {

    @Override
    public void handle(Object data, WVJBWebViewClient.WVJBResponseCallback responseCallback) {
        Log.d("BridgeHandler", getClass().getSimpleName() + " <- " + data);
        // A null callback means the page asked for no answer.
        if (responseCallback != null) {
            responseCallback.callback("{\"code\":0}");
        }
    }
}
