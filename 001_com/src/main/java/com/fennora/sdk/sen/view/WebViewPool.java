package com.fennora.sdk.sen.view;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.fennora.sdk.events.IgeClientInfo;
import com.fennora.websdk.IgeJsInterface;

/**
 * Holds the trial-play WebView that was loaded with the H5 bundle ahead of time, with its "ige"
 * interface, and the load timeline of the current trial-play screen.
 */
public class WebViewPool {
    public static IgeClientInfo timeline = new IgeClientInfo();
    private static WebView preloadedWebView;
    private static IgeJsInterface preloadedJsInterface;

    public static WebView getPreloadedWebView() {
        return preloadedWebView;
    }

    public static IgeJsInterface getJsInterface(WebView webView) {
        return webView != null && webView == preloadedWebView ? preloadedJsInterface : null;
    }

    /** A preloaded WebView is used once: its screen releases it when it ends. */
    public static void release(WebView webView) {
        if (webView == null || webView != preloadedWebView) {
            return;
        }
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.destroy();
        preloadedWebView = null;
        preloadedJsInterface = null;
    }
}
