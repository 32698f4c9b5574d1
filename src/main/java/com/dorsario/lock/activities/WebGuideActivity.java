/*
 * Shows a guide page from the "guide_web_url" extra in a transparent, uncached web view and closes
 * once anything goes wrong: no network at start, a failed, HTTP-error or SSL-error load, or an
 * error-like page title. The page talks back through two bridge handlers, CloseWeb to close and
 * OpenNfc to open NFC settings or a help page. GuideWebClient keeps web links in the view and
 * sends terminus links to LauncherActivity.dispatchUri. A DestroyListener, if set, is told when
 * the activity is destroyed.
 */
package com.dorsario.lock.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorsario.baselib.util.NetworkUtils;
import com.dorsario.component.base.BaseActivity;
import com.dorsario.lock.library.util.JsonBridge;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.webkit.BaseBridgeHandler;
import com.dorsario.lock.webkit.CommonWebView;
import com.dorsario.lock.webkit.SimpleBridgeHandler;
import com.dorsario.lock.webkit.WVJBWebViewClient;
import com.dorsario.lock.webkit.WebViewFragment;

/**
 * 网页引导页
 */

public class WebGuideActivity extends BaseActivity {

    private CommonWebView webView;
    /**
     * Optional callback run from onDestroy; null means nothing is notified.
     */
    private DestroyListener destroyListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!NetworkUtils.isNetworkAvailable(this)) {
            finish();
        }
        setContentView(R.layout.web_guide_layout);
        findViewById(R.id.iv_close_web).setOnClickListener(this::closeGuide);
        webView = (CommonWebView) findViewById(R.id.guide_web);
        // LOAD_NO_CACHE sends every load to the network instead of reusing cached copies.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        new WVJBWebViewClient.Builder(webView, new GuideWebClient())
                .registerHandler("CloseWeb", new BaseBridgeHandler() {
                    @Override
                    public void handle(Object data, WVJBWebViewClient.WVJBResponseCallback responseCallback) {
                        super.handle(data, responseCallback);
                        finish();
                    }
                })
                .registerHandler("OpenNfc", new SimpleBridgeHandler() {
                    @Override
                    public void handle(Object data, WVJBWebViewClient.WVJBResponseCallback responseCallback) {
                        super.handle(data, responseCallback);
                        // The payload is serialised to JSON and searched as plain text; "set" is
                        // checked first, so a payload containing both words opens NFC settings.
                        String event = JsonBridge.getInstance().toJson(data);
                        if (event.contains("set")) {
                            // Opening settings also ends the guide, whereas the help page opens on
                            // top and leaves it running.
                            startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                            finish();
                        } else if (event.contains("help")) {
                            WebViewFragment.open(ServiceManager.staticBaseUrl + "/guidePage/help.html",
                                    WebGuideActivity.this);
                        }
                    }
                })
                .build();
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // An error page is recognised by its title, either the Chinese "page cannot be
                // opened" text or any title containing "error", and closes the guide.
                if (!TextUtils.isEmpty(title)
                        && (title.contains("网页无法打开")
                        || title.contains("error"))) {
                    finish();
                }
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });
        // A transparent colour plus a zero-alpha background let whatever lies under the web view
        // show through transparent parts of the page.
        webView.setBackgroundColor(0);
        Drawable background = webView.getBackground();
        if (background != null) {
            background.setAlpha(0);
        }
        String requestUrl = getIntent().getStringExtra("guide_web_url");
        webView.loadUrl(requestUrl);
    }

    final void closeGuide(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener runs after the framework's onDestroy has completed.
        if (destroyListener != null)
            destroyListener.onDestroy();
    }

    public void setDestroyListener(DestroyListener destroyListener) {
        this.destroyListener = destroyListener;
    }

    public interface DestroyListener {
        void onDestroy();
    }

    private class GuideWebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            final boolean overrideUrlLoading;

            // Matching is by substring anywhere in the URL and in this order, so a terminus link
            // carrying "http:" in its query is loaded in the view rather than dispatched.
            if (url.contains("http:")
                    || url.contains("https:")) {
                view.loadUrl(url);
                overrideUrlLoading = true;
            } else if (url.contains("terminus:")) {
                // Strips the first nine characters, the length of "terminus:", and dispatches the
                // rest with null extras, so no QR-content dialog appears for these links.
                LauncherActivity.dispatchUri(Uri.parse(url.substring("terminus:".length())), null, getIntent(), WebGuideActivity.this);
                overrideUrlLoading = true;
            } else {
                // Other schemes get the default WebViewClient decision.
                overrideUrlLoading = super.shouldOverrideUrlLoading(view, url);
            }
            return overrideUrlLoading;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // This callback fires for any failed request, subresources included, so one failing
            // resource closes the whole guide.
            super.onReceivedError(view, request, error);
            finish();
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            finish();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default implementation cancels the load, and the guide then closes.
            super.onReceivedSslError(view, handler, error);
            finish();
        }
    }
}
