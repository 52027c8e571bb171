/*
 * Shows the web page named by the intent's "url" extra in a full-screen WebView and closes it from
 * either the close view or the back key. onCreate first stores the "orientationFrom" extra in the
 * base class field, because restoreOrientation reads that field just before finish. The WebView is
 * configured before any load so that the first page runs with JavaScript, DOM storage and in-view
 * link handling.
 */
package com.fennora.websdk.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennora.sdk.R;

public class AdProtoPortActivity extends BaseActivity {

    WebView webView;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is the default when no orientation extra was sent.
        orientationToRestore = getIntent().getIntExtra("orientationFrom", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.sdk_layout_proto_webview);
        findViewById(R.id.coundown).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreOrientation();
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.wv);
        url = getIntent().getStringExtra("url");
        // Must run before loadUrl, or the first load would use default settings and no client.
        setupWebView();

        // A missing URL leaves an empty page that can still be closed.
        if (url != null) {
            webView.loadUrl(url);
        }
    }


    // Configures the WebView settings and its client
    private void setupWebView() {

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Uses the cache whenever a copy exists, stale or not, and goes to the network only when
        // it does not.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webSettings.setDomStorageEnabled(true);//开启本地DOM存储
        webSettings.setAppCacheMaxSize(1024 * 1024 * 10);
        // The setter exists only from API 17 onward.
        if (Build.VERSION.SDK_INT >= 17) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }


        // Keeps navigation inside this WebView: each requested URL is loaded here, and true tells
        // the WebView the load was handled.
        WebViewClient webClient = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                view.loadUrl(url);
                return true;
            }
        };
        webView.setWebViewClient(webClient);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity instead of navigating back in the page; true stops further
        // handling of the key.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            restoreOrientation();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
