/*
 * Shows the page from the intent's "url" extra in a full-screen WebView and closes it from the
 * close view or the back key, requesting the saved orientation again first. The static launch
 * method is the entry point that builds that intent. It sends the caller to one of the two
 * orientation-specific activities, not to this class, and passes the URL and the orientation as
 * the extras that onCreate reads back.
 */
package com.fennora.websdk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennora.sdk.R;

public class AdProtoWebviewActivity extends BaseActivity {

    WebView webView;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is used when the extra is absent.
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

        // Has to precede loadUrl so the first page is loaded with these settings and the client.
        setupWebView();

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
        // A cached copy is preferred even when stale; the network is used only on a cache miss.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webSettings.setDomStorageEnabled(true);//开启本地DOM存储
        webSettings.setAppCacheMaxSize(1024 * 1024 * 10);
        if (Build.VERSION.SDK_INT >= 17) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }


        // Each navigated URL is reloaded in this WebView, and returning true marks it handled so
        // navigation never leaves the view.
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
        // Back finishes the activity instead of going back in the page history, and consumes the
        // event.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            restoreOrientation();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only an exact SCREEN_ORIENTATION_PORTRAIT value opens AdProtoPortActivity; any other value,
     * such as landscape or unspecified, opens AdProtoLandActivity. The same value is passed as
     * "orientationFrom" so that the opened activity can restore it.
     */
    public static void launch(Context context, String url, int orientation) {
        Intent intent = new Intent(context,
                orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? AdProtoPortActivity.class : AdProtoLandActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("orientationFrom", orientation);

        // NEW_TASK lets this start from a context that is not an Activity, such as an application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
