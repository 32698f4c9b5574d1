/*
 * Links page JavaScript to app handlers. After each page load, onPageFinished injects
 * BRIDGE_SCRIPT, whose callHandler serialises a name, data and callback id and passes them to
 * notice on the object added under INTERFACE_NAME. notice moves the message to the main thread,
 * dispatch finds the handler by name, and respond writes the answer back through _handleResponse.
 * Builder.build must run to install the interface and this client on the view. Other page events
 * go to the wrapped client, or to WebViewClient's defaults when there is none.
 */
package com.dorsario.lock.webkit;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A WebViewJavascriptBridge for Android: the page calls
 * {@code WebViewJavascriptBridge.callHandler(name, data, callback)}, the handler registered under
 * that name runs in the app, and its answer goes back to the page's callback. Page events are
 * passed on to the wrapped WebViewClient.
 */
public class WVJBWebViewClient extends WebViewClient {

    private static final String TAG = "WVJBWebViewClient";
    /**
     * Must match the window property the injected script calls, since build adds this object under
     * exactly this name.
     */
    private static final String INTERFACE_NAME = "WVJBInterface";

    /**
     * Defines window.WebViewJavascriptBridge in the page once, and fires the
     * "WebViewJavascriptBridgeReady" event pages wait for.
     */
    private static final String BRIDGE_SCRIPT = "javascript:(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var callbacks={};var uid=1;"
            + "window.WebViewJavascriptBridge={"
            + "callHandler:function(name,data,cb){var id=null;if(cb){id='cb_'+(uid++);callbacks[id]=cb;}"
            + "window." + INTERFACE_NAME + ".notice(JSON.stringify({handlerName:name,data:data,callbackId:id}));},"
            + "_handleResponse:function(id,data){var cb=callbacks[id];if(cb){delete callbacks[id];cb(data);}}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(e);})()";

    /** Answers a call of the page. */
    public interface WVJBResponseCallback {
        /**
         * The data may be null, a JSONObject, Number, Boolean or anything else; respond decides
         * how each kind reaches the page.
         */
        void callback(Object data);
    }

    /** Handles one named call of the page. */
    public interface WVJBHandler {
        /**
         * The data is what the page passed, with JSON null turned into Java null. The callback
         * given is never null, but answering does nothing when the page supplied no callback.
         */
        void handle(Object data, WVJBResponseCallback responseCallback);
    }

    private final WebView webView;
    private final WebViewClient client;
    /**
     * Filled by registerHandler and read by dispatch on the main thread; registering a second
     * handler under a name replaces the first.
     */
    private final Map<String, WVJBHandler> handlers = new HashMap<>();
    /**
     * Carries notice's messages to the main thread, where the handlers and webView.loadUrl run.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private WVJBWebViewClient(WebView webView, WebViewClient client) {
        this.webView = webView;
        this.client = client;
    }

    public void registerHandler(String name, WVJBHandler handler) {
        handlers.put(name, handler);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return client != null ? client.shouldOverrideUrlLoading(view, url) : super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (client != null) {
            client.onPageStarted(view, url, favicon);
        } else {
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Injected on every finished load, before the wrapped client sees the page, because a new
        // page starts without the bridge. The script's own guard makes a second injection into the
        // same page do nothing.
        view.loadUrl(BRIDGE_SCRIPT);
        if (client != null) {
            client.onPageFinished(view, url);
        } else {
            super.onPageFinished(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (client != null) {
            client.onReceivedError(view, errorCode, description, failingUrl);
        } else {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * A message from the page: {handlerName, data, callbackId}. It is handled on the main thread.
     */
    @JavascriptInterface
    public void notice(final String message) {
        // Methods marked JavascriptInterface are called on a WebView thread rather than the main
        // thread, so dispatch is posted to the main looper.
        mainHandler.post(() -> dispatch(message));
    }

    private void dispatch(String message) {
        try {
            JSONObject json = new JSONObject(message);
            String name = json.optString("handlerName");
            // isNull is true both for a missing key and for a JSON null, so a call without a
            // callback gets a null id, and respond later sends nothing.
            final String callbackId = json.isNull("callbackId") ? null : json.optString("callbackId");
            Object data = json.opt("data");
            // An unknown handler name is only logged, and the page gets no answer.
            WVJBHandler handler = handlers.get(name);
            if (handler == null) {
                Log.w(TAG, "no handler for " + name);
                return;
            }
            // Example: the message {"handlerName":"x","data":null,"callbackId":"cb_2"} runs
            // handler x with null data, and its answer goes to the page callback stored under
            // cb_2.
            handler.handle(data == JSONObject.NULL ? null : data, responseData -> respond(callbackId, responseData));
        } catch (JSONException e) {
            // A message that is not valid JSON is logged and otherwise ignored.
            Log.w(TAG, "bad bridge message: " + message, e);
        }
    }

    private void respond(String callbackId, Object data) {
        if (callbackId == null) {
            return;
        }
        // By default a value is sent as its text, quoted as a JSON string. For example, the String
        // {"code":0} reaches the page callback as that text, not as an object.
        String payload = data == null ? "null" : JSONObject.quote(String.valueOf(data));
        // These kinds print as JavaScript literals and go unquoted: answering 5 to cb_1 loads
        // _handleResponse("cb_1",5), and a JSONObject arrives as an object.
        if (data instanceof JSONObject || data instanceof Number || data instanceof Boolean) {
            payload = String.valueOf(data);
        }
        // The id is quoted to match the 'cb_'+n keys the script stored. The script deletes an
        // entry once it has been called, so a second answer to the same call reaches nothing.
        webView.loadUrl("javascript:WebViewJavascriptBridge._handleResponse(" + JSONObject.quote(callbackId) + "," + payload + ")");
    }

    /**
     * Builds the bridge for a web view: the handlers are registered, then build() installs the
     * client and the JavaScript interface.
     */
    public static class Builder {
        /**
         * Made at once, so registerHandler can fill its map before build installs it on the view.
         */
        private final WVJBWebViewClient bridge;

        public Builder(WebView webView, WebViewClient client) {
            bridge = new WVJBWebViewClient(webView, client);
        }

        public Builder registerHandler(String name, WVJBHandler handler) {
            bridge.registerHandler(name, handler);
            return this;
        }

        /**
         * Enables JavaScript, adds the bridge under INTERFACE_NAME and sets it as the view's
         * client. This replaces any WebViewClient the view had, so the client passed to the
         * constructor then sees page events only through the bridge.
         */
        public WVJBWebViewClient build() {
            bridge.webView.getSettings().setJavaScriptEnabled(true);
            bridge.webView.addJavascriptInterface(bridge, INTERFACE_NAME);
            bridge.webView.setWebViewClient(bridge);
            return bridge;
        }
    }
}
