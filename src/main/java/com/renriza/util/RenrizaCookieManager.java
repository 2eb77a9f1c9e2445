/*
 * Sets, checks and clears the WebView cookie that carries the ServerManager session id, so pages
 * in a WebView share the app's REST session.
 */
package com.renriza.util;

import android.os.Build;
import android.webkit.CookieManager;

import com.renriza.im.ServerManager;

/**
 * Gives the WebViews the REST session: the ServerManager session id as cookie "RenrizaSession".
 */
public class RenrizaCookieManager {

    public static final String SESSION_COOKIE_NAME = "RenrizaSession";

    /** True when the WebView already sends the current session cookie to url. */
    public static boolean isCookieEnabled(String url) {
        String sid = ServerManager.getSessionId();
        if (sid == null || sid.length() == 0)
            return false;
        String cookies = CookieManager.getInstance().getCookie(url);
        // This is a substring match on name=value, so a cookie with the same name but an older
        // session id does not count.
        return cookies != null && cookies.contains(SESSION_COOKIE_NAME + "=" + sid);
    }

    public static void setSessionCookieForWebView(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // path=/ applies the cookie to every path on the url's host.
        cookieManager.setCookie(url, SESSION_COOKIE_NAME + "=" + ServerManager.getSessionId() + "; path=/");
        // From API 21, flush writes the cookie store to persistent storage right away.
        if (Build.VERSION.SDK_INT >= 21)
            cookieManager.flush();
    }

    @SuppressWarnings("deprecation")
    public static void removeAllCookiesFromWebView() {
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } else {
            cookieManager.removeAllCookie();
        }
    }
}
