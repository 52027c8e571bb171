/*
 * Shows a small WebView-backed play icon that loads a local HTML page for an offer, sends it offer
 * data once the page finishes loading, and only becomes visible when the page reports that its
 * video started on its own. The constructors inflate the layout, configure the WebView and read
 * the rotation attribute. loadH5Controller then stores the placement, uuid and offer state and
 * starts the page load on the UI thread. The public video and animation methods call page
 * functions by name, and the inner bridge calls back into AdSdkController for autoplay, clicks and
 * event data. After onDestroy the WebView field is null, so every later page call does nothing.
 */
package com.fennora.sdk.sen.playicon;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.fennora.sdk.CommonParams;
import com.fennora.sdk.R;
import com.fennora.sdk.offer.AdOffer;
import com.fennora.sdk.offer.Offer;
import com.fennora.sdk.sen.AdSdkController;
import com.fennora.sdk.utils.DimenUtils;
import com.fennora.sdk.utils.SenLogger;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayIconView extends FrameLayout {
    private static final String TAG = "PlayIconView";

    /**
     * Cast to Activity in loadH5Controller and in the bridge, so the view must be built with an
     * Activity context or those calls throw ClassCastException.
     */
    private Context mContext;
    private WebView mWebView;

    private int rotate;
    /**
     * Filled from the rotation attribute by setParams, with a fallback of 20. Only display()
     * passes it to setRotation, so the attribute value is stored but not applied until display is
     * called.
     */
    private int spicalRotation = 0;

    private String uuid;
    private String placementId;

    /**
     * Cached from offerSmash.getOffer() by loadH5Controller. The bridge requires it to be non-null
     * before it reports autoplay or clicks.
     */
    private Offer offerBean;
    private AdOffer offerSmash;
    /**
     * Set only by the four-argument loadH5Controller. It is hidden once init data is sent and
     * shown again when the page reports autoplay.
     */
    private FrameLayout frameLayout;


    public PlayIconView(Context context) {
        super(context);
        this.mContext = context;
        init(context);
        // With null attrs, obtainStyledAttributes yields no values, so spicalRotation falls back
        // to 20.
        setParams(null);
    }

    public PlayIconView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init(context);
        setParams(attrs);
    }

    public PlayIconView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init(context);
        setParams(attrs);
    }


    private void init(Context context) {
        // Attaches the layout to this view, so the WebView can be looked up with findViewById
        // right after.
        inflate(context, R.layout.view_play_icon, this);
        initWebView(context);
    }

    private void initWebView(Context context) {
        mWebView = findViewById(R.id.webview);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        // Serves cached content whenever it exists, even if it is stale, and only goes to the
        // network on a cache miss.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setDomStorageEnabled(true);
        settings.setAppCachePath(context.getApplicationContext().getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= 21) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Lets the page start its video without a tap. Autoplay is what makes the page call
        // onVideoAutoPlay and reveal the view.
        if (Build.VERSION.SDK_INT >= 17) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        // This client is replaced in loadH5Controller by one that also sends the init data on page
        // finish.
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true means loadInPlace took over the URL. Returning false lets the
                // WebView load it itself.
                return AdSdkController.loadInPlace(view, url);
            }
        };

        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        mWebView.setWebViewClient(webViewClient);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

    }


    /**
     * The javascript: URLs run the named function in the page currently loaded, so they only take
     * effect once the icon page has loaded.
     */
    public void videoPause() {
        if (mWebView != null) {
            mWebView.loadUrl("javascript:videoPause()");
        }
    }

    public void videoPlay() {
        if (mWebView != null) {
            mWebView.loadUrl("javascript:videoPlay()");
        }
    }

    public void resize(int progress) {
        if (mWebView != null) {
            // The number is wrapped in quotes with a trailing space, so the page gets a string:
            // progress 40 becomes resize('40 ').
            mWebView.loadUrl("javascript:resize('" + progress + " ')");
            SenLogger.d(TAG, " loadurl resize() ");
        }
    }

    public void startAnimate() {
        if (mWebView != null) {
            mWebView.loadUrl("javascript:startAnimate()");
            SenLogger.d(TAG, " loadurl startAnimate() ");
        }
    }

    /**
     * The angle is in degrees and goes through View.setRotation. invalidate then asks for a redraw
     * with the new angle.
     */
    public void display(int rotate) {
        this.spicalRotation = rotate;
        setRotation(spicalRotation);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private boolean isStartPlayIconView = false;
    /**
     * Fields are written on the calling thread and the UI work is posted. offerSmash must be
     * non-null because getOffer is called before posting. The view stays GONE until the page calls
     * onVideoAutoPlay.
     */
    public void loadH5Controller(final String placementId, final String uuid, final AdOffer offerSmash) {
        this.placementId = placementId;
        this.uuid = uuid;
        this.offerSmash = offerSmash;
        offerBean = offerSmash.getOffer();
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
                GradientDrawable gradientDrawable = new GradientDrawable();
                // dpToPx(2) sets both the stroke width and the corner radius, and fill and stroke
                // are both white. The padding below is 5 raw pixels, not dp.
                gradientDrawable.setStroke(DimenUtils.dpToPx(2L), mContext.getResources().getColor(android.R.color.white));
                gradientDrawable.setColor(mContext.getResources().getColor(android.R.color.white));
                gradientDrawable.setCornerRadius(DimenUtils.dpToPx(2L));
                setBackground(gradientDrawable);
                setPadding(5, 5, 5, 5);
                PlayIconJsInterface jsInterface = new PlayIconJsInterface();
                // The interface is registered before loadUrl, so the page it loads can see
                // PlayIconJsInterface.
                mWebView.addJavascriptInterface(jsInterface, "PlayIconJsInterface");
                // Replaces the client set in initWebView so that each finished page load sends the
                // offer data to the page.
                mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return AdSdkController.loadInPlace(view, url);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        if (!isStartPlayIconView) {
                            initPlayIconH5Params(offerSmash);
                        }
                    }
                });

                String url = "file://" + offerSmash.getOffer().getPlayicon_h5_localPath();

                mWebView.loadUrl(url);
            }
        });

    }

    /**
     * Same flow as the three-argument version, but it also keeps fl. initPlayIconH5Params hides
     * fl, and onVideoAutoPlay shows it again.
     */
    public void loadH5Controller(final String placementId, final String uuid, final FrameLayout fl, final AdOffer offerSmash) {
        this.placementId = placementId;
        this.uuid = uuid;
        this.offerSmash = offerSmash;
        offerBean = offerSmash.getOffer();
        this.frameLayout = fl;

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setStroke(DimenUtils.dpToPx(2L), mContext.getResources().getColor(android.R.color.white));
                gradientDrawable.setColor(mContext.getResources().getColor(android.R.color.white));
                gradientDrawable.setCornerRadius(DimenUtils.dpToPx(2L));
                setBackground(gradientDrawable);

                setPadding(5, 5, 5, 5);

                PlayIconJsInterface jsInterface = new PlayIconJsInterface();
                mWebView.addJavascriptInterface(jsInterface, "PlayIconJsInterface");
                mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return AdSdkController.loadInPlace(view, url);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        if (!isStartPlayIconView) {
                            initPlayIconH5Params(offerSmash);
                        }
                    }

                });

                String url = "file://" + offerSmash.getOffer().getPlayicon_h5_localPath();
                mWebView.loadUrl(url);

            }
        });

    }

    /**
     * Parses the offer's play-icon JSON string, adds appname and the local video file URL, and
     * passes the result to the page's init function. Any failure, such as an unparsable string, is
     * caught and printed. In that case init is not sent and frameLayout keeps its visibility.
     */
    private void initPlayIconH5Params(AdOffer smash) {
        if (mWebView != null) {
            try {
                JSONObject playiconObj = new JSONObject(smash.getOffer().getPlayiconObj());

                playiconObj.put("appname", offerBean.getAppname());

                playiconObj.put("video", "file://" + smash.getOffer().getPlayicon_video_localPath());
                // Every single quote is swapped for a fixed token so the JSON cannot end the
                // quoted JavaScript argument early. For example, the value it's becomes its%0s.
                String params = "javascript:init('" + playiconObj.toString().replaceAll("'", "s%0") + "')";

                if (mWebView != null) {
                    mWebView.loadUrl(params);
                }

                if (frameLayout != null) {
                    frameLayout.setVisibility(INVISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * clearCache(false) drops only the in-memory cache and keeps disk files. The field is nulled
     * even if destroy throws, so later page calls become no-ops.
     */
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.clearCache(false);
            try {
                mWebView.removeAllViews();
                mWebView.destroy();
                mWebView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            mWebView = null;
        }
    }

    private void setParams(AttributeSet attrs) {
        // The TypedArray must be recycled after reading, which the next lines do.
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.playiconview);

        spicalRotation = typedArray.getInt(R.styleable.playiconview_rotation, 20);
        typedArray.recycle();
    }

    /**
     * Its methods are called from the page on a WebView background thread, not the UI thread. That
     * is why onVideoAutoPlay posts its view changes through runOnUiThread.
     */
    private class PlayIconJsInterface {

        @JavascriptInterface
        public void onVideoAutoPlay() {
            if (mContext != null) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (frameLayout != null) {
                            frameLayout.setVisibility(VISIBLE);
                        }
                        PlayIconView.this.setVisibility(VISIBLE);
                        // Reports autoplay only after loadH5Controller has supplied the uuid,
                        // placement and offer. Before that, the view is shown but nothing is
                        // reported.
                        if (!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(placementId) && offerBean != null) {
                            AdSdkController.getInstance().adHelper.handleAutoPlay((Activity) mContext, placementId, uuid, offerBean);
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void onClickPlay() {
            if (!TextUtils.isEmpty(placementId) && offerBean != null) {
                // Runs directly on the bridge thread and sends the offer's play-icon type with the
                // placement.
                AdSdkController.getInstance().adHelper.handlePlayIconClick(placementId, offerBean.getPlayicon_type());
            }
        }

        /**
         * Copies every key of the page's event over the common parameters as a string, so page
         * keys replace common fields with the same name. For example, {"step":3} is sent as "3".
         * Malformed JSON is caught and no event is sent.
         */
        @JavascriptInterface
        public void doCommonEventData(String event) {
            try {
                JSONObject jsonObject = new JSONObject(event);

                JSONObject dataObj = CommonParams.getInstance().buildCommonJson();

                Iterator keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    dataObj.put(key, jsonObject.optString(key));
                }

                AdSdkController.getInstance().sendCommonEvent("common_event_data", 22, dataObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
