/*
 * Keeps at most one page-loaded WebView ready for the next trial-play screen, together with the
 * interface object injected into it. preload builds and loads the view, and a screen takes it with
 * getPreloadedWebView and asks getJsInterface for its interface. When the screen is done it hands
 * the view to release, which destroys it and immediately loads a replacement. The start and finish
 * times of each load are written into the shared timeline.
 */
package com.fennora.sdk.sen.view;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennora.sdk.R;
import com.fennora.sdk.events.IgeClientInfo;
import com.fennora.sdk.sen.AdSdkController;
import com.fennora.websdk.H5Setup;
import com.fennora.websdk.IgeJsInterface;
import com.fennora.websdk.storage.StorageUtils;

/**
 * Holds the trial-play WebView that was loaded with the H5 bundle ahead of time, with its "ige"
 * interface, and the load timeline of the current trial-play screen.
 */
public class WebViewPool {
    /**
     * Shared by all screens and preloads and not replaced in this class, so each new load
     * overwrites the time slots its id uses.
     */
    public static IgeClientInfo timeline = new IgeClientInfo();
    private static WebView preloadedWebView;
    private static IgeJsInterface preloadedJsInterface;
    private static int preloadCount;

    public static WebView getPreloadedWebView() {
        return preloadedWebView;
    }

    public static IgeJsInterface getJsInterface(WebView webView) {
        // Only the pooled view has an interface here; any other WebView, or null, gets null.
        return webView != null && webView == preloadedWebView ? preloadedJsInterface : null;
    }

    /**
     * Loads the H5 bundle's page, with its "ige" interface, into a new WebView for the next
     * trial-play screen, once the bundle is in place. The two ids it takes turns with tell their
     * load times apart in the timeline.
     */
    public static void preload(Context context) {
        // Nothing is built while a view is waiting or before the bundle's index is ready; a later
        // call, such as the one in release, must retry.
        if (preloadedWebView != null || !H5Setup.isIndexReady()) {
            return;
        }
        // Counts loads: 0 is first (webview_1, h51 times), 1 is second (webview_2, h52 times), and
        // 2 is first again.
        final boolean first = preloadCount++ % 2 == 0;
        // The application context keeps the pooled view from holding any screen.
        WebView webView = new WebView(context.getApplicationContext());
        webView.setId(first ? R.id.webview_1 : R.id.webview_2);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        preloadedJsInterface = new IgeJsInterface(null, null);
        webView.addJavascriptInterface(preloadedJsInterface, "ige");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Whatever loadInPlace returns is passed on: true keeps the WebView from loading
                // the URL itself.
                return AdSdkController.loadInPlace(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // first is the value captured at creation, so the end time goes to the same slot
                // as the begin time.
                if (first) {
                    timeline.setLoad_h51_end(System.currentTimeMillis());
                } else {
                    timeline.setLoad_h52_end(System.currentTimeMillis());
                }
            }
        });
        // The begin time is stamped before loadUrl, so it precedes the matching finish time.
        if (first) {
            timeline.setLoad_h51_begin(System.currentTimeMillis());
        } else {
            timeline.setLoad_h52_begin(System.currentTimeMillis());
        }
        webView.loadUrl("file://" + StorageUtils.getStoragePath(context, "h5") + "/index.html");
        preloadedWebView = webView;
    }

    /** A preloaded WebView is used once: its screen releases it when it ends, and the next is loaded. */
    public static void release(WebView webView) {
        if (webView == null || webView != preloadedWebView) {
            return;
        }
        // Taken out of its screen's layout before destroy, since a WebView should not be destroyed
        // while still attached to a parent.
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.destroy();
        // The fields are cleared before preload, which returns early while a view is pooled.
        preloadedWebView = null;
        preloadedJsInterface = null;
        // The view's context is the application context it was built with, so the replacement is
        // not tied to a screen.
        preload(webView.getContext());
    }
}
