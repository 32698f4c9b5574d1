/*
 * Manages the WebView cookie store and opens pages in the in-app web view fragment. syncCookies
 * writes each map entry as a name=value cookie for one URL, clearCookies wipes the store, and
 * openWebPageOncePerDay opens a page only when the cookie time kept in AppPreferences is under a
 * day old.
 */
package com.dorsario.lock.utils;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.webkit.WebViewFragment;

import java.util.Map;

public class WebViewHelper {
    public static final String baseUrl = ServiceManager.h5BaseUrl;

    /**
     * 把当前的cookie同步到本地
     */
    public static void syncCookies(Context context, String url, Map<String, String> cookiesMap) {
        CookieSyncManager.createInstance(context).sync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (cookiesMap!=null){
            for (Map.Entry<String ,String> entry :cookiesMap.entrySet()){
                // Each entry becomes its own setCookie call, e.g. key token with value abc sets
                // "token=abc" on url; a null map still flushes.
                String cookies =String.format("%s=%s",entry.getKey(), entry.getValue());
                cookieManager.setCookie(url, cookies);
            }
        }
        CookieSyncManager.getInstance().sync();
    }

    /**
     * 清除cookie
     */
    public static void clearCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieManager.removeSessionCookie();
        CookieSyncManager.getInstance().sync();
    }

    /**
     * 使用内嵌webView打开url，仅当上次cookie时间在一天之内时才打开
     */
    public static void openWebPageOncePerDay(BaseFragment parent, String url) {
        long lastTime = AppPreferences.getRecentlyCookieTime(parent.getContext());
        // 3600 * 1000 * 24 is 86,400,000 ms, one day, and stays within int range; when the stored
        // time is older than that, nothing opens.
        if ((System.currentTimeMillis() - lastTime) <= 3600 * 1000 * 24) {
            openWebPage(parent, url);
        }
    }

    /**
     * 使用内嵌webView打开url，不刷新cookie
     */
    private static void openWebPage(BaseFragment parent, String url) {
        WebViewFragment.start(url,parent.getContext());
    }

}
