/*
 * Hosts one web page inside TitleBarFragmentActivity. The static open puts the URL and optional
 * title into the arguments and starts the host; onViewCreated reads them back, sets PageClient and
 * a chrome client, and loads the URL. The chrome client drives the progress bar and, unless a
 * title was given, the title bar, while PageClient sends links that are not web links out of the
 * view. onKeyDown walks back through page history before the host gets back, and onDestroyView
 * destroys the WebView and clears the field.
 */
package com.dorsario.lock.webkit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.lock.activities.LauncherActivity;
import com.dorsario.lock.lite.R;

/**
 * Shows a web page (help, privacy policy, ads, announcements, links) in the title-bar host. The
 * page title becomes the screen title when none was given; back goes back in the page history
 * first.
 */
public class WebViewFragment extends BaseFragment {

    /**
     * Keys of the argument bundle that open writes and onViewCreated reads.
     */
    public static final String EXTRA_URL = "extra.url";
    private static final String EXTRA_PAGE_TITLE = "extra.page_title";

    /** Told when the page is closed. */
    public interface WebViewDestroyCallback {
        void onDestroy();
    }

    private CommonWebView webView;
    private ProgressBar progressBar;
    /**
     * Set by the caller through setDestroyListener and called from onDestroy; while it is null,
     * nobody is told.
     */
    private WebViewDestroyCallback destroyListener;
    /**
     * True when open received a non-empty title; page titles then never replace that title.
     */
    private boolean fixedTitle;

    public static void open(String url, Context context) {
        open(url, null, context);
    }

    public static void open(String url, String title, Context context) {
        // A null or empty URL opens nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Bundle args = new Bundle();
        args.putString(EXTRA_URL, url);
        args.putString(EXTRA_PAGE_TITLE, title);
        // A null title becomes the empty string for the host's title bar. The argument itself
        // keeps null, which leaves fixedTitle false so the page's own title can show.
        Intent intent = TitleBarFragmentActivity.createIntent(context, title == null ? "" : title, args, WebViewFragment.class);
        // Starting an activity from a context that is not an activity, such as the application,
        // needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * launch and start both do the same as open with no title.
     */
    public static void launch(String url, Context context) {
        open(url, null, context);
    }

    public static void start(String url, Context context) {
        open(url, null, context);
    }

    public void setDestroyListener(WebViewDestroyCallback destroyListener) {
        this.destroyListener = destroyListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = (CommonWebView) view.findViewById(R.id.web_view);
        progressBar = (ProgressBar) view.findViewById(R.id.web_progress);
        // Read before the clients are set, so onReceivedTitle sees the final value from the first
        // title on.
        fixedTitle = !TextUtils.isEmpty(getArguments().getString(EXTRA_PAGE_TITLE));
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides at 100 and shows again for any lower value, for example when the
                // next page reports 10.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // getTitleBar may be null, and an empty page title is skipped, so the title bar
                // keeps its earlier text.
                if (!fixedTitle && !TextUtils.isEmpty(title) && getTitleBar() != null) {
                    getTitleBar().setTitle(title);
                }
            }
        });
        webView.loadUrl(getArguments().getString(EXTRA_URL));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps back through page history, and the host gets back only when there is
        // none. After onDestroyView, webView is null and this check is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // Loading is stopped before the view is destroyed. Setting the field to null
            // afterwards keeps onKeyDown from touching a destroyed view.
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super, so the listener hears of it once the fragment itself is destroyed.
        if (destroyListener != null) {
            destroyListener.onDestroy();
        }
    }

    /**
     * Web links load in place; terminus links go to the app's own screens and other schemes
     * (tel:, mailto:, market:) to the system.
     */
    private class PageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets this WebView load web links in place.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                return false;
            }
            if (url.startsWith("terminus:")) {
                // Links in the app's own scheme go to LauncherActivity.dispatchUri with the host
                // activity and its intent, and the WebView does not load them.
                LauncherActivity.dispatchUri(Uri.parse(url), null, getActivity().getIntent(), getActivity());
                return true;
            }
            // Any other scheme goes to whatever activity handles ACTION_VIEW. When there is none,
            // false hands the URL back to the WebView.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (android.content.ActivityNotFoundException e) {
                return false;
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shown at each page start; the chrome client hides it again when progress reaches
            // 100.
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
