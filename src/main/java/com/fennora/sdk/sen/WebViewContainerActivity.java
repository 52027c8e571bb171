/*
 * Runs one ad impression in a full-screen WebView activity, from the loading mask through the
 * played page to the closing endcard or dialog. The static launchers store the Offer and recover
 * list in static fields and pass every other detail as intent extras, which onCreate reads back.
 * onCreate starts a timeout timer, configures and loads the main page, and shows either a looping
 * cutscene video or a coloured progress bar until hideGameLoading is called. A CountDownView
 * drives playback progress; its listeners mark the ad finished, grant the reward and report
 * milestone events. The shared flags timeUp, endcardShown, endcardAvailable, finishedFlag, scenes
 * and closeType decide which branch the close button takes, and buildReportInfo turns them into
 * report fields. Every exit path reports through AdSdkController or EventTracker, queues offer
 * caching, then calls finish(), and onDestroy tears down the web views, timers and controller
 * session state.
 */
package com.fennora.sdk.sen;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.fennora.sdk.download.UrlUtils;
import com.fennora.sdk.CommonParams;
import com.fennora.sdk.R;
import com.fennora.sdk.executor.TaskExecutor;
import com.fennora.sdk.events.DataBaseStorage;
import com.fennora.sdk.events.ErrorData;
import com.fennora.sdk.loader.ImageLoadTask;
import com.fennora.sdk.model.AdPlacement;
import com.fennora.sdk.model.CacheEndcardBean;
import com.fennora.sdk.model.CacheRecord;
import com.fennora.sdk.model.LoadingVideo;
import com.fennora.sdk.model.OfferInfo;
import com.fennora.sdk.model.PlacementConfig;
import com.fennora.sdk.offer.AdOffer;
import com.fennora.sdk.offer.Offer;
import com.fennora.sdk.sen.ive.IVEContainerLandActivity;
import com.fennora.sdk.sen.ive.IVEContainerPortActivity;
import com.fennora.sdk.sen.video.JsBridge;
import com.fennora.sdk.sen.video.VideoContainerLandActivity;
import com.fennora.sdk.sen.video.VideoContainerPortActivity;
import com.fennora.sdk.sen.videob.player.VideoPlayer;
import com.fennora.sdk.sen.videob.config.PlayerConfig;
import com.fennora.sdk.sen.view.WebViewPool;
import com.fennora.sdk.sen.view.savescene.SaveSceneAdapter;
import com.fennora.sdk.sen.view.savescene.SaveSceneBannerView;
import com.fennora.sdk.utils.AppStateUtils;
import com.fennora.sdk.utils.SignalUtils;
import com.fennora.sdk.utils.DeviceInfo;
import com.fennora.sdk.utils.DimenUtils;
import com.fennora.sdk.utils.EventTracker;
import com.fennora.sdk.utils.FileUtils;
import com.fennora.websdk.PrefsUtils;
import com.fennora.websdk.activity.BaseActivity;
import com.fennora.websdk.storage.StorageUtils;
import com.fennora.websdk.view.AdProtoView;
import com.fennora.websdk.view.CountDownView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for the video and IVE container activities. A subclass supplies the JS bridge
 * object, the name it is exposed under, and the page type that selects how setupMainWebView loads
 * content.
 */
public abstract class WebViewContainerActivity extends BaseActivity {
    /**
     * Overall timeout for loading the ad. It is created once by startCountDownTimer, cancelled by
     * hideGameLoading and onDestroy, and on expiry shows the endcard and reports a close.
     */
    private CountDownTimer countDownTimer = null;
    boolean recoverListFlag = false;
    /**
     * Close cause fed into buildReportInfo: reportCloseEvent sets "1" on timeout and pauseWebView
     * sets "3"; "1" and "2" map to reward state "1", "3" maps to "2", and anything else, including
     * null, maps to "3".
     */
    private String closeType;
    /**
     * Becomes true when showEndcardPage falls back to the native endcard because no HTML endcard
     * file exists; reportPlayStatus derives its click and close states from it.
     */
    public boolean isAdClosed() {
        return adClosed;
    }

    public void setAdClosed(boolean adClosed) {
        this.adClosed = adClosed;
    }

    private boolean adClosed = false;
    /**
     * Whether a recover list was shown. The dialog banner callbacks and showEndcardPage set it,
     * and buildReportInfo reports recover-list state 3 when it is true.
     */
    private boolean recoverListShown;

    /**
     * Returns the final jump URL that clickCallback records; it stays an empty string until that
     * callback has fired at least once.
     */
    public String getClickResult() {
        return clickResultText;
    }

    View iconLayout;
    CircleImageView gameIcon;
    View mask;
    View gameLoadingMask;
    CircleImageView gameLoadingIcon;
    VideoView gameLoadingVideo;
    /**
     * Drives the fake loading progress in startLoadingProgress and cancels itself once the bar
     * passes 90.
     */
    Timer progressTimer;
    ImageLoadTask coverTask = null;
    /**
     * Local cache path that onCreate derives from coverUrl; pushEndcardData passes it to the
     * endcard only when the file exists and coverTask reports loaded, and otherwise passes the
     * remote URL.
     */
    protected String coverLocalPath = "";
    ImageLoadTask iconTask = null;
    protected String iconLocalPath = "";
    /**
     * Main content view. destroyWebViews sets it to null, so every runnable posted later checks it
     * for null before use.
     */
    @Nullable
    private WebView webView;
    /**
     * Second WebView that holds the downloaded HTML endcard. It stays hidden until showEndcardPage
     * reveals it and is destroyed together with the main view.
     */
    private WebView endcardWebView;
    private CountDownView countDownView;
    private AdProtoView adProtoView;
    private View endcardContainer;
    private View endcardStarContainer;
    private ImageView endcardCover;
    private ImageView endcardIcon;
    private TextView endcardTitle;
    private TextView endcardScore;
    private Button endcardDownloadButton;
    private ImageView endcardStar0;
    private ImageView endcardStar1;
    private ImageView endcardStar2;
    private ImageView endcardStar3;
    private ImageView endcardStar4;
    private RelativeLayout containerLayout;
    /**
     * Weak self-reference that the progress listeners use to reach a Context for EventTracker
     * without holding the activity strongly.
     */
    private WeakReference<WebViewContainerActivity> activityRef;
    /**
     * Screen-context code reported in buildReportInfo and appended into the session id: 0 means
     * none, 1 or 2 the no-ad dialog, 3 or 4 the return dialog, and 5 or 6 the endcard recover
     * list, with the even value used in portrait.
     */
    private int scenes = 0;
    private String endcardUrl = "";
    /**
     * Folder and file stem of the downloaded endcard. showEndcard and showEndcardPage look for
     * localEndcard/<endcardId>/data/<endcardId>.html.
     */
    private String endcardId = "";
    private String endcardMd5 = "";

    protected String gameInfo = "";
    protected float gameScore;

    ProgressBar loadingBar;
    protected int videoType = -1;
    protected String abClickTaskJson = "";
    private boolean webViewPaused = false;

    private String endDownBtnText = "";
    private String endDownBtnBgColor = "";
    private String endDownBtnTextColor = "";
    private String endDownBtnEdgeColor = "";
    private String endShopPic = "";
    @Nullable
    protected static Offer currentOffer;
    /**
     * Seconds of paid play taken from the intent, default 30. The IVE branch of
     * startProgressTracking falls back to this field when the duration it receives is not
     * positive.
     */
    public int paidCountTime;
    protected String videoUrl = "";
    protected String campaignId = "";
    protected String offerId = "";
    protected String sessionId = "";
    protected String oldSessionId = "";
    protected boolean isIveOffer = false;
    protected boolean isIveRewardedByLastState = false;
    protected String placementId = "";
    protected String amount = "";
    protected String amountUrl = "";
    protected String unit = "";
    protected String iconUrl = "";
    protected String coverUrl = "";
    protected int transType = 0;
    protected String wallDownloads = "";
    protected String clickUrl = "";
    protected String appstoreUrl = "";
    protected String impressionUrl = "";
    protected String pkgName = "";
    protected String gameName = "";

    protected int orientation;
    protected int orientationFrom;
    protected int showType;
    /**
     * 1 means the endcard page may be shown on close; any other value makes the close paths finish
     * without showing it.
     */
    protected int ifShowEndcard = 1;
    protected boolean isRewarded;

    /**
     * True only when the timeout fired and an HTML endcard file existed for a non-IVE offer; the
     * close button then finishes immediately instead of opening a dialog.
     */
    private boolean endcardAvailable = false;

    /**
     * Configures the main WebView and installs the subclass bridge plus clients that record the
     * last load error into errorCode and errorMessage for buildReportData. It then loads content
     * by page type: type 2 loads the local H5 player with the video URL when the H5 package is
     * ready, type 1 loads videoUrl with the session id appended, and other types load nothing but
     * still make the view visible.
     */
    @SuppressLint("JavascriptInterface")
    private void setupMainWebView() {
        WebSettings settings = (WebSettings) webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Cached resources are served even when stale and the network is used only on a cache
        // miss, so a repeated ad page can start from disk.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setDomStorageEnabled(true);
        String appCacheDir = getApplicationContext().getCacheDir().getAbsolutePath();

        settings.setAppCachePath(appCacheDir);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        if (Build.VERSION.SDK_INT >= 17) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        // The bridge must be registered before any loadUrl call so the page can reach it during
        // its first load.
        jsInterface = createJsInterface();
        webView.addJavascriptInterface(jsInterface, getJsInterfaceName());
        WebViewClient client = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation decision is delegated to AdSdkController.loadInPlace, whose
                // boolean result tells the WebView whether the navigation was consumed.
                return AdSdkController.loadInPlace(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // pageInitSent makes the init call happen once per activity even though
                // onPageFinished can fire again for redirects and later loads. For sessionId "abc"
                // the page receives javascript:init('{"sessionId":"abc"}').
                if (!pageInitSent && getPageType() == 1) {
                    pageInitSent = true;
                    JSONObject initParam = new JSONObject();
                    try {
                        initParam.put("sessionId", sessionId);
                        String initUrl = "javascript:init('" + initParam.toString() + "')";
                        Log.i("IVEJsInterface", "intUrl: " + initUrl);
                        webView.loadUrl(initUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The API 23 error callback forwards to the older overload so both code paths
                // store the same error fields.
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The last error wins: each callback overwrites both fields, and buildReportData
                // reports "-1" only while they are empty.
                WebViewContainerActivity.this.errorCode = errorCode + "";
                WebViewContainerActivity.this.errorMessage = description;
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                WebViewContainerActivity.this.errorCode = errorResponse.getStatusCode() + "";
                WebViewContainerActivity.this.errorMessage = errorResponse.getReasonPhrase();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default handling inherited from super cancels the failed request; this
                // override only records the primary SSL error code and a fixed message.
                super.onReceivedSslError(view, handler, error);
                WebViewContainerActivity.this.errorCode = "" + error.getPrimaryError();
                WebViewContainerActivity.this.errorMessage = "ssl error";
            }
        };
        webView.setWebViewClient(client);
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        };
        webView.setWebChromeClient(webChromeClient);
        // Page type 2 plays the video through a locally stored H5 player. Nothing loads when
        // isH5Ready is false.
        if (getPageType() == 2) {
            try {
                if (AdSdkController.getInstance().isH5Ready(this)) {
                    String folder = StorageUtils.getStoragePath(this, "localVideoH5");
                    String h5Url = "file://" + folder + "/SAN-H5.html";
                    // Only the video URL is URL-encoded; the campaign id is appended as is. The
                    // checked UnsupportedEncodingException cannot really occur for UTF-8.
                    webView.loadUrl(h5Url + "?videoUrl=" + URLEncoder.encode(videoUrl, "UTF-8") + "&campaignid=" + campaignId);
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (getPageType() == 1) {
            // Page type 1 loads the ad URL directly with the session id as its query string, and
            // onPageFinished then sends the init call.
            String finalUrl = videoUrl;
            finalUrl = finalUrl + "?sessionid=" + sessionId;
            webView.loadUrl(finalUrl);
        }

        webView.setVisibility(View.VISIBLE);
    }

    public abstract JsBridge createJsInterface();

    public abstract String getJsInterfaceName();

    /**
     * Selects the loading path in setupMainWebView and whether the init call is sent; only the
     * values 1 and 2 have behaviour here.
     */
    public abstract int getPageType();

    private JsBridge jsInterface = null;
    boolean pageInitSent = false;

    /**
     * Seconds of playback counted by the countdown view, or 0 before the view exists.
     */
    public int getCurrentCost() {
        int currentCost = 0;
        if (countDownView != null) {
            currentCost = countDownView.getCurrentCostValue();
        }
        return currentCost;
    }

    /**
     * Builds a fresh PlacementConfig snapshot of the current close state for every report call.
     * When closeType is "1" it also resets the stored recover-list view count to 0, so calling it
     * has a side effect.
     */
    public PlacementConfig buildReportInfo() {
        PlacementConfig placementConfig = new PlacementConfig();
        placementConfig.setPlayTime(getCurrentCost() + "");
        // Source type "0" means the video plays from a local file URL and "1" means it is remote.
        placementConfig.setSourceType(videoUrl.startsWith("file:///") ? "0" : "1");
        placementConfig.setNetworkType("-1");
        placementConfig.setLeadVideoFlag(leadvideoFlag);
        placementConfig.setClickResult("-1");
        if (TextUtils.equals(closeType, "1")) {
            placementConfig.setRewardState("1");
            ImpressionDataBuilder.setRecoverListViewCount(getContext(), 0);
        } else if (TextUtils.equals(closeType, "2")) {
            placementConfig.setRewardState("1");
        } else if (TextUtils.equals(closeType, "3")) {
            placementConfig.setRewardState("2");
        } else {
            placementConfig.setRewardState("3");
        }
        // Scenes are reported as "0" whenever no dialog or recover list has set a positive code.
        if (scenes > 0) {
            placementConfig.setScenes(String.valueOf(scenes));
        } else {
            placementConfig.setScenes("0");
        }
        placementConfig.setRecoverViewCount(ImpressionDataBuilder.getRecoverListViewCount(getContext()) + "");
        placementConfig.setRecoverSlideCount(ImpressionDataBuilder.getRecoverListSlideCount(getContext()) + "");
        // The recover-list state is filled only when no scene is active. It is 1 when the offer
        // disallows the list, 3 when a list was shown, and 4 otherwise.
        if (scenes == 0) {
            int state = 4;
            if (currentOffer != null && !currentOffer.isShowRecoverList()) {
                state = 1;
            } else if (recoverListShown) {
                state = 3;
            }
            placementConfig.setRecoverListState(state + "");
        }
        if (currentOffer != null) {
            placementConfig.setFailCount(currentOffer.getIge_prefail());
        }
        return placementConfig;
    }

    /**
     * Letterboxes the content to a 16:9 area by adding black margins on the long axis. For a
     * 1080x2340 screen, 1080×16/9 = 1920, the difference is 420, and each side gets 210 px; when
     * the long side is exactly 2076 or 2030 the whole difference is used on each side instead of
     * half.
     */
    public void adjustLayoutMargins(int orientation) {
        int topAndBottomMargin = 0;
        int LeftAndRightMargin = 0;
        int phoneWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        int phoneHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        int maxValue = 0;
        int minValue = 0;
        if (phoneWidth > phoneHeight) {
            maxValue = phoneWidth;
            minValue = phoneHeight;
        } else {
            maxValue = phoneHeight;
            minValue = phoneWidth;
        }
        // 16:9 reference ratio
        float virtualValue = 16f / 9;
        if (maxValue == 2076) {
            topAndBottomMargin = (int) (maxValue - minValue * virtualValue);
            LeftAndRightMargin = (int) (maxValue - minValue * virtualValue);
        } else if (maxValue == 2030) {
            topAndBottomMargin = (int) (maxValue - minValue * virtualValue);
            LeftAndRightMargin = (int) (maxValue - minValue * virtualValue);
        } else {
            topAndBottomMargin = (int) (maxValue - minValue * virtualValue) / 2;
            LeftAndRightMargin = (int) (maxValue - minValue * virtualValue) / 2;
        }
        // A screen at or narrower than 16:9 gives a zero or negative margin (1080x1920 gives 0),
        // and the layout is then left untouched.
        if (topAndBottomMargin <= 0 || LeftAndRightMargin <= 0 || phoneWidth <= 0 || phoneHeight <= 0) {
            return;
        }
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_container1);
        // The root is painted black so the margin strips appear as letterbox bars.
        relativeLayout.getRootView().setBackgroundColor(Color.BLACK);
        int radius = 16;
        FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) relativeLayout.getLayoutParams();
        RelativeLayout.LayoutParams container2Params = (RelativeLayout.LayoutParams) containerLayout.getLayoutParams();
        RelativeLayout.LayoutParams adParams = (RelativeLayout.LayoutParams) adProtoView.getLayoutParams();
        RelativeLayout.LayoutParams countDownParams = (RelativeLayout.LayoutParams) countDownView.getLayoutParams();
        // Orientation 1 is portrait, so margins go on the top and bottom; 0 is landscape, so they
        // go left and right; any other value changes nothing.
        if (orientation == 1) {
            containerParams.setMargins(0, topAndBottomMargin, 0, topAndBottomMargin);
            relativeLayout.setLayoutParams(containerParams);
        } else if (orientation == 0) {
            containerParams.setMargins(LeftAndRightMargin, 0, LeftAndRightMargin, 0);
            relativeLayout.setLayoutParams(containerParams);
        }
    }

    /**
     * Static for the same reason as currentOffer; showRecoverList and the dialogs read it, and it
     * may be null or empty.
     */
    @Nullable
    protected static ArrayList<AdOffer> recoverList;

    /**
     * Rebuilds the session id as the offer's prefix followed by the scenes code and the level
     * string. Prefix "p", scenes 5 and level "03" give "p503", which is written to both the offer
     * and this activity.
     */
    private void updateSessionId() {
        if (currentOffer == null) {
            return;
        }
        String front = currentOffer.getSessionIdBeforeAppendScenesAndLevel();
        String sessionId = front + scenes + currentOffer.getLevel();
        currentOffer.setNewSessionId(sessionId);
        this.sessionId = sessionId;
    }

    /**
     * Static default timeout in seconds. Once config is ready, startCountDownTimer overwrites it,
     * and the new value persists for later instances.
     */
    protected static int closeDelaySeconds = 15;

    /**
     * Starts the loading timeout only once per activity. A 15-second setting gives a 15000 ms
     * timer ticking every second, and onFinish shows the endcard and then reports a close.
     */
    public void startCountDownTimer() {

        if (countDownTimer == null) {
            if (AdSdkController.getInstance().isConfigReady()) {
                closeDelaySeconds = AdSdkController.getInstance().getSdkConfig().getSettings().getIgeTimeout();
            }
            countDownTimer = new CountDownTimer(closeDelaySeconds * 1000, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                @Override
                public void onFinish() {
                    // The timer was created on the main thread in onCreate, so onFinish runs there
                    // and showEndcard's runnable executes before reportCloseEvent sets closeType
                    // to "1". The dialog therefore receives the earlier closeType, while
                    // buildReportInfo calls made later from its callbacks see "1".
                    showEndcard();
                    reportCloseEvent();
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * Set once by showEndcard; it also unlocks the back key in dispatchKeyEvent.
     */
    public boolean timeUp = false;
    /**
     * Progress fractions from config, sorted ascending in onCreate, so the tick listeners only
     * check and remove the head.
     */
    private ArrayList<Double> progressMilestones = new ArrayList<>();

    private boolean endcardShown = false;
    private long durationStartTime = 0;
    private long createTime = 0;
    /**
     * Start of the endcard phase. showRewardedFrame sets it, or reportCloseEvent sets it to the
     * current time if it is still 0, and it is reported relative to createTime.
     */
    private long endcardStartTime = 0;

    private long clickTime = 0;

    /**
     * Gap between the click time in the intent and the last ping time known to DeviceInfo,
     * reported in buildReportData.
     */
    protected long elapsedTime = 0;
    private String clickResultText = "";

    /**
     * Runs at most once, guarded by timeUp. It hides the loading mask (which also cancels the
     * timeout), blanks and hides the main WebView, pauses the countdown, then either switches to
     * the HTML endcard or opens the no-ad dialog.
     */
    public void showEndcard() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!WebViewContainerActivity.this.timeUp) {
                    WebViewContainerActivity.this.timeUp = true;
                    hideGameLoading();
                    if (webView != null) {
                        // Replaces the page with an empty black document before hiding the view,
                        // so audio or scripts from the ad page stop along with it.
                        webView.loadData("html>" + "<title></title>" + "<body style=\"background-color:rgba(0,0,0,1)\"></body>" + "</html>", "text/html", "UTF -8");
                        webView.setVisibility(View.GONE);
                    }
                    if (countDownView != null) {
                        countDownView.pause();
                    }
                    String endcardHTMLDir = StorageUtils.getStoragePath(WebViewContainerActivity.this, "localEndcard") + "/" + endcardId + "/data/";
                    String endcardHTMLPath = endcardHTMLDir + endcardId + ".html";
                    File endcardHTMLFile = null;
                    if (!TextUtils.isEmpty(endcardHTMLPath)) {
                        endcardHTMLFile = new File(endcardHTMLPath);
                    }
                    // The HTML endcard is used only when its file is on disk and the offer is not
                    // type 1 (IVE); in that case the dialog below is skipped.
                    if (endcardHTMLFile != null && endcardHTMLFile.exists() && currentOffer != null && currentOffer.getOfferType() != 1) {
                        endcardShown = true;
                        endcardAvailable = true;
                        if (countDownView != null) {
                            countDownView.setHideNumAhead(true);
                            countDownView.clearProgressAndInvalidate();
                        }
                        // When markEndcardTime has not been called, the endcard is first loaded
                        // with isUp true and then revealed with false; otherwise only the reveal
                        // step runs.
                        if (endcardClickTime == 0L) {
                            showEndcardPage(true);
                        }
                        showEndcardPage(false);
                        return;
                    }
                    if (currentOffer != null && currentOffer.getOfferType() == 1) {
                        endcardAvailable = false;
                    }
                    if (endcardWebView != null) {
                        endcardWebView.setVisibility(View.GONE);
                    }
                    // 2 in portrait and 1 in landscape identifies the no-ad dialog in reports.
                    scenes = orientation == 1 ? 2 : 1;
                    // Captured so reportDialogClose can report how long the dialog stayed open.
                    final long startTime = System.currentTimeMillis();
                    DialogHelper.showNoAdDialog(WebViewContainerActivity.this, iconUrl, gameScore, gameName, showType, placementId, closeType, recoverList, orientation, scenes, currentOffer, new DialogHelper.DialogCallback() {
                        @Override
                        public void onShown() {
                        }

                        @Override
                        public void onConfirm() {
                            // Confirming returns to the ad, so the dialog scene code is cleared.
                            scenes = 0;
                        }

                        @Override
                        public void onQuit(Object... localReportInfo) {
                            // Quitting reports the dialog close and the ad close, notifies the
                            // app, queues offer caching, then finishes with no exit animation.
                            PlacementConfig placementConfig = buildReportInfo();
                            AdSdkController.getInstance().reportDialogClose(placementId, adKey, offerId, campaignId, sessionId, videoType, startTime, placementConfig);
                            reportAdClosed();
                            reportCompleted();
                            cacheWaitingOffers();
                            finish();
                            overridePendingTransition(0, 0);
                        }

                        @Override
                        public void onViewClick(View view, int type) {
                            String adInfo = "";
                            // The clicked view's type becomes the click type string; the dialog
                            // close is reported too, but the activity stays open.
                            AdSdkController.getInstance().handleOfferClick(adInfo, placementId, campaignId, offerId, clickUrl, appstoreUrl, videoType, String.valueOf(type), getClickResult(), isIveOffer ? "1" : "2", false, showType, sessionId, oldSessionId, endcardShown, abClickUrl, abClickTaskJson, getCurrentCost() + "", buildReportInfo(), currentOffer);
                            PlacementConfig placementConfig = buildReportInfo();
                            AdSdkController.getInstance().reportDialogClose(placementId, adKey, offerId, campaignId, sessionId, videoType, startTime, placementConfig);

                        }

                        @Override
                        public void onDismissed() {
                        }

                        @Override
                        public void onRecoverItemClick() {
                            PlacementConfig placementConfig = buildReportInfo();
                            AdSdkController.getInstance().reportDialogClose(placementId, adKey, offerId, campaignId, sessionId, videoType, startTime, placementConfig);
                            // A recover-list item replaces this ad, so the dialog close and the ad
                            // close are both reported here.
                            AdSdkController.getInstance().onAdClosedEvent(placementId, campaignId, offerId, amount, sessionId, oldSessionId, isIveOffer ? "1" : "2", isFinished(), timeUp, false, showType, videoType, null, "", currentOffer, buildReportInfo());
                        }

                        @Override
                        public void onBannerStatus(int i, boolean isShown) {
                            // The dialog reports its current scene code and whether the
                            // recover-list banner is visible, which buildReportInfo later reads.
                            scenes = i;
                            recoverListShown = isShown;
                        }
                    });
                }
            }
        });
    }

    /**
     * Close-button handler; the first matching branch wins. The branches are: an HTML endcard is
     * up after the timeout, so finish; an unrewarded offer with recover-list type 2 whose endcard
     * is not shown yet, so show the endcard; the endcard is already shown, so finish; showType 4;
     * the ad is finished, so finish with reward-ended; otherwise pause and open the return dialog.
     */
    View.OnClickListener closeLayoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // For IVE offers every close tap also requests a config refresh on a background
            // thread, whichever branch follows.
            if (isIveOffer) {
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        AdSdkController.getInstance().requestConfig(WebViewContainerActivity.this, false);
                    }
                });

            }
            if (endcardAvailable) {
                // endcardShown is cleared before reportPlayStatus, so this report sends the
                // endcard-shown flag as 0.
                endcardShown = false;
                reportPlayStatus();
                PlacementConfig placementConfig = buildReportInfo();
                AdSdkController.getInstance().onAdClosedEvent(placementId, campaignId, offerId, amount, sessionId, oldSessionId, isIveOffer ? "1" : "2", isFinished(), timeUp, false, showType, videoType, null, "", currentOffer, placementConfig);
                reportCompleted();
                cacheWaitingOffers();
                // Resets the recover-list level counter, so the next recover list starts again
                // from level 01.
                ImpressionDataBuilder.resetCounter();
                finish();
                return;
            } else if (currentOffer != null && !currentOffer.isRewarded() && currentOffer.getReCoverListType() == 2 && !endcardShown) {
                pauseMedia();
                // The endcard flag must be set before showEndcardPage(false), because the reveal
                // branch there runs only while endcardShown is true. Passing false to
                // setCloseButtonVisible hides the button until the endcard re-shows it.
                setEndcardShown(true);
                WebViewContainerActivity.this.setCloseButtonVisible(false);
                if (ifShowEndcard == 1) {
                    showEndcardPage(false);
                } else {
                    reportEndcardClose();
                    finish();
                }
                return;
            } else if (endcardShown) {
                reportPlayStatus();

                if (endcardShown) {
                    EventTracker.getInstance(WebViewContainerActivity.this).
                            reportRewardClose(placementId, ImpressionDataBuilder.getShowUuid(WebViewContainerActivity.this, showType, placementId),
                                    offerId, isIveOffer ? "1" : "2", amount, sessionId, videoType);
                }
                PlacementConfig placementConfig = buildReportInfo();
                AdSdkController.getInstance().onAdClosedEvent(placementId, campaignId, offerId, amount, sessionId, oldSessionId, isIveOffer ? "1" : "2", isFinished(), timeUp, false, showType, videoType, null, "", currentOffer, placementConfig);
                reportCompleted();
                cacheWaitingOffers();
                ImpressionDataBuilder.resetCounter();
                finish();
                return;
            } else if (showType == 4) {
                if (isIveOffer) {
                    reportAdClosed();
                    finish();
                } else {
                    setEndcardShown(true);
                    WebViewContainerActivity.this.setCloseButtonVisible(false);
                    if (ifShowEndcard == 1) {
                        showEndcardPage(false);
                        pauseMedia();
                    } else {
                        reportAdClosed();
                        reportEndcardClose();
                        finish();
                    }
                }
                return;
            }
            // Playback completed without an endcard: the rewarded close and reward-ended events
            // are reported before finishing.
            if (finishedFlag) {
                if (endcardShown) {
                    EventTracker.getInstance(WebViewContainerActivity.this).
                            reportRewardClose(placementId, ImpressionDataBuilder.getShowUuid(WebViewContainerActivity.this, showType, placementId),
                                    offerId, isIveOffer ? "1" : "2", amount, sessionId, videoType);
                }
                PlacementConfig placementConfig = buildReportInfo();
                AdSdkController.getInstance().onAdClosedEvent(placementId, campaignId, offerId, amount, sessionId, oldSessionId, isIveOffer ? "1" : "2", isFinished(), timeUp, false, showType, videoType, null, "", currentOffer, placementConfig);
                AdSdkController.getInstance().onRewardedAdEnded(placementId);
                reportCompleted();
                cacheWaitingOffers();
                finish();
                return;
            }
            // Media is paused before the return dialog so the ad does not play behind it;
            // onConfirm and onDismissed resume it.
            pauseMedia();

            // 4 in portrait and 3 in landscape identifies the return dialog in reports.
            scenes = orientation == 1 ? 4 : 3;
            final long startTime = System.currentTimeMillis();

            DialogHelper.showReturnDialog(WebViewContainerActivity.this, showType, gameName, gameScore, iconUrl, clickUrl, placementId, campaignId, amount, unit, recoverList, scenes, orientation, currentOffer, new DialogHelper.DialogCallback() {
                @Override
                public void onShown() {

                }

                @Override
                public void onConfirm() {
                    // Choosing to keep watching reports the dialog close, resumes the media and
                    // clears the scene code.
                    PlacementConfig placementConfig = buildReportInfo();
                    AdSdkController.getInstance().reportDialogClose(placementId, adKey, offerId, campaignId, sessionId, videoType, startTime, placementConfig);
                    resumeMedia();
                    scenes = 0;
                }

                @Override
                public void onQuit(Object... localReportInfo) {
                    // The plain close event is sent only when no endcard was shown; the endcard
                    // paths report a rewarded close instead.
                    if (!endcardShown) {
                        EventTracker.getInstance(WebViewContainerActivity.this).reportClose(placementId, ImpressionDataBuilder.getShowUuid(WebViewContainerActivity.this, showType, placementId), offerId, isIveOffer ? "1" : "2", videoType, sessionId);
                    }
                    PlacementConfig placementConfig = buildReportInfo();
                    AdSdkController.getInstance().onAdClosedEvent(placementId, campaignId, offerId, amount, sessionId, oldSessionId, isIveOffer ? "1" : "2", isFinished(), timeUp, false, showType, videoType, null, "", currentOffer, placementConfig);
                    AdSdkController.getInstance().reportDialogClose(placementId, adKey, offerId, campaignId, sessionId, videoType, startTime, placementConfig);
                    if (isIveOffer) {
                        AdSdkController.getInstance().onRewardedAdEnded(placementId);
                    } else {
                        AdSdkController.getInstance().onRewardedAdEnded(placementId);
                    }

                    reportCompleted();
                    cacheWaitingOffers();
                    WebViewContainerActivity.this.finish();
                }

                @Override
                public void onViewClick(View view, int type) {
                    String adInfo = "";

                    AdSdkController.getInstance().handleOfferClick(adInfo, placementId, campaignId, offerId, clickUrl, appstoreUrl, videoType, String.valueOf(type), getClickResult(), isIveOffer ? "1" : "2", false, showType, sessionId, oldSessionId, endcardShown, abClickUrl, abClickTaskJson, getCurrentCost() + "", buildReportInfo(), currentOffer);
                    PlacementConfig placementConfig = buildReportInfo();
                    AdSdkController.getInstance().reportDialogClose(placementId, adKey, offerId, campaignId, sessionId, videoType, startTime, placementConfig);
                }

                @Override
                public void onDismissed() {
                    // Dismissal without a choice still resumes the paused media.
                    resumeMedia();
                }

                @Override
                public void onRecoverItemClick() {
                    PlacementConfig placementConfig = buildReportInfo();
                    AdSdkController.getInstance().reportDialogClose(placementId, adKey, offerId, campaignId, sessionId, videoType, startTime, placementConfig);
                    AdSdkController.getInstance().onAdClosedEvent(placementId, campaignId, offerId, amount, sessionId, oldSessionId, isIveOffer ? "1" : "2", isFinished(), timeUp, false, showType, videoType, null, "", currentOffer, buildReportInfo());
                }

                @Override
                public void onBannerStatus(int i, boolean isShown) {
                    scenes = i;
                    recoverListShown = isShown;
                }
            });
        }
    };

    /**
     * Reports the endcard outcome for non-IVE offers. While adClosed is true the click state is
     * "1" and the close state "0", otherwise "0" and "1", and while the native endcard is visible
     * both become "2".
     */
    public void reportPlayStatus() {
        if (isIveOffer) return;
        PlacementConfig placementConfig = buildReportInfo();
        placementConfig.setEndcardFlag(endcardAvailable ? 1 : 0);
        String clickState = isAdClosed() ? "1" : "0";
        String closeState = isAdClosed() ? "0" : "1";
        AdSdkController.getInstance().reportEndCardClose(placementId, adKey, offerId, campaignId, sessionId, endcardVisible ? "2" : clickState, endcardVisible ? "2" : closeState, endcardShown ? 1 : 0, videoType, endcardShowTime, placementConfig);
    }

    /**
     * Skipped once finish() has been called, so close paths call this before finishing.
     */
    public void reportAdClosed() {
        if (!isFinishing()) {
            PlacementConfig placementConfig = buildReportInfo();
            AdSdkController.getInstance().onAdClosedEvent(placementId, campaignId, offerId, amount, sessionId, oldSessionId, isIveOffer ? "1" : "2", isFinished(), timeUp, false, showType, videoType, null, "", currentOffer, placementConfig);
        }
    }

    /**
     * Reported as a click of type "8" with ad type "3", whatever the offer kind.
     */
    public void reportEndcardClose() {
        AdSdkController.getInstance().handleOfferClick("", placementId, campaignId, offerId, clickUrl, appstoreUrl, videoType, "8", getClickResult(), "3", false, showType, sessionId, oldSessionId, endcardShown, abClickUrl, abClickTaskJson, getCurrentCost() + "", buildReportInfo(), currentOffer);
    }

    /** The ad is done: the app hears it closed. */
    public void reportCompleted() {
        AdSdkController.getInstance().notifyPlacementClose(placementId);
    }

    /**
     * A non-zero value makes showEndcard skip the preload step and makes pauseWebView measure the
     * duration up to this moment instead of up to the current time.
     */
    public void markEndcardTime() {
        endcardClickTime = System.currentTimeMillis();
    }

    /**
     * Time of the latest trackOfferClick call. clickCallback passes it to reportClickResult, and
     * each milestone tick overwrites it.
     */
    long clickTimestamp;

    /**
     * Timeout handler: it sets closeType to "1", reports a disconnect and an interrupt with reason
     * "1", and stores an error record without incrementing the error count. With createTime 1000
     * and no endcard start yet at 16000, the reported start offset is 15000 ms.
     */
    public void reportCloseEvent() {
        closeType = "1";
        int closeState = 1;
        EventTracker.getInstance(this).
                reportDisconnect(placementId, ImpressionDataBuilder.getShowUuid(this, showType, placementId),
                        offerId, ImpressionDataBuilder.getNetworkType(this), isIveOffer ? "1" : "2", videoType, sessionId, 0L, isFinished() ? 1 : 0);
        if (endcardStartTime <= 0L) {
            endcardStartTime = System.currentTimeMillis();
        }
        long endcardCloseTime = System.currentTimeMillis();
        EventTracker.getInstance(this).
                reportInterrupt(placementId, ImpressionDataBuilder.getShowUuid(this, showType, placementId),
                        offerId, isIveOffer ? "1" : "2", sessionId, "1",
                        endcardStartTime - createTime, endcardCloseTime, videoType, ImpressionDataBuilder.getNetworkType(this));
        OfferInfo offerInfo = buildReportData();
        offerInfo.setTimestamp(endcardCloseTime);
        offerInfo.setReason("1");
        offerInfo.setIgeData("");
        offerInfo.setStartTime(endcardStartTime - createTime);
        offerInfo.setEndTime(0L);
        // onCreate clears the isPreLoad preference to false, so this reports 0 unless the
        // preference has been set again since.
        offerInfo.setPreloadStatus(ImpressionDataBuilder.getPrefBoolean(context, "isPreLoad", false) ? 1 : 0);
        if (currentOffer != null) {
            offerInfo.setPrefail(currentOffer.getIge_prefail());
        }
        ErrorData errorData = new ErrorData(offerInfo);
        boolean incrementError = false;
        AdSdkController.getInstance().reportError(placementId, errorData, incrementError, showType, videoType);
    }

    /**
     * Default "-1" until a WebViewClient error callback overwrites it; buildReportData maps empty
     * values back to "-1".
     */
    private String errorCode = "-1";
    private String errorMessage = "-1";

    /**
     * Collects the identifiers and diagnostics shared by every error and interrupt report. Callers
     * then set the timing and reason fields.
     */
    public OfferInfo buildReportData() {
        OfferInfo offerInfo = new OfferInfo();
        offerInfo.setCampaignId(campaignId);
        offerInfo.setPlacementId(placementId);
        offerInfo.setAdType(isIveOffer ? "1" : "2");
        offerInfo.setUserId(AdSdkController.getInstance().getUserId());
        offerInfo.setSessionId(sessionId);
        offerInfo.setOfferId(offerId);
        offerInfo.setOldSessionId(oldSessionId);
        offerInfo.setVideoType(videoType);
        offerInfo.setSourceType(videoUrl.startsWith("file:///") ? 0 : 1);
        offerInfo.setPingDone(DeviceInfo.isPingDone());
        offerInfo.setDeviceIp(DeviceInfo.getIp());
        offerInfo.setElapsedTime(elapsedTime);
        offerInfo.setWebsdkVersion(PrefsUtils.getString(this, "android_debug_", ""));
        StringBuffer pingResults = new StringBuffer();
        // Ping results are joined in the map's iteration order, each followed by a comma, so the
        // values "a" and "b" give "a,b,".
        for (Map.Entry entry : DeviceInfo.pingResults.entrySet()) {
            pingResults.append((String) entry.getValue());
            pingResults.append(",");
        }
        offerInfo.setPingResults(pingResults.toString());
        offerInfo.setClientInfo(WebViewPool.timeline);
        offerInfo.setLeadVideoFlag(leadvideoFlag);
        offerInfo.setShowUuid(adKey);
        // "1" when the view pool holds a preloaded WebView at report time.
        offerInfo.setJsPreloaded(WebViewPool.getPreloadedWebView() != null ? "1" : "0");
        offerInfo.setLeadVideoRollFlag("-1");
        offerInfo.setLeadVideoEndFlag("-1");
        offerInfo.setLeadVideoStartCost("-1");
        offerInfo.setExpData("");
        offerInfo.setOffer(currentOffer);
        offerInfo.setReason("-1");
        offerInfo.setErrorCode(TextUtils.isEmpty(errorCode) ? "-1" : errorCode);
        offerInfo.setErrorMessage(TextUtils.isEmpty(errorMessage) ? "-1" : errorMessage);
        return offerInfo;
    }

    /**
     * Reports an interruption with reason "3" and increments the error count. The duration runs
     * from createTime to the endcard click if one was marked, otherwise to now; for example, a
     * click 8000 ms after creation reports 8000, and the countdown cost goes into the end-time
     * field.
     */
    public void pauseWebView() {
        long duration = 0;
        if (endcardClickTime > 0L) {
            duration = endcardClickTime - createTime;
        } else {
            duration = System.currentTimeMillis() - createTime;
        }
        long now = System.currentTimeMillis();
        long currentCost = countDownView != null ? countDownView.getCurrentCostValue() : 0L;
        closeType = "3";
        EventTracker.getInstance(this).
                reportInterrupt(placementId, ImpressionDataBuilder.getShowUuid(this, showType, placementId),
                        offerId, isIveOffer ? "1" : "2", sessionId, "3",
                        duration, now, videoType, ImpressionDataBuilder.getNetworkType(this));
        OfferInfo offerInfo = buildReportData();
        offerInfo.setTimestamp(now);
        offerInfo.setReason("3");
        offerInfo.setIgeData("");
        offerInfo.setStartTime(duration);
        offerInfo.setEndTime(currentCost);
        offerInfo.setPreloadStatus(ImpressionDataBuilder.getPrefBoolean(context, "isPreLoad", false) ? 1 : 0);
        if (currentOffer != null) {
            offerInfo.setPrefail(currentOffer.getIge_prefail());
        }
        ErrorData errorData = new ErrorData(offerInfo);
        boolean incrementError = true;
        AdSdkController.getInstance().reportError(placementId, errorData, incrementError, showType, videoType);
    }

    public void setEndcardShown(boolean endcardShown) {
        this.endcardShown = endcardShown;
    }

    /**
     * Set when, 1.5 s after onPause, the app is in the background or the screen is off; onResume
     * then reports the switch back and clears it.
     */
    boolean pauseReportPending = false;
    /**
     * Lead-video preference read as an integer and stored as a string for the reports.
     */
    String leadvideoFlag;
    /**
     * Show uuid computed once in onCreate and used as the show id in reports.
     */
    String adKey;
    private LinearLayout recoverListLayout;
    private SaveSceneBannerView bannerView;
    /**
     * True only while the native fallback endcard container is displayed, in which case
     * reportPlayStatus sends "2" for both states.
     */
    private boolean endcardVisible = false;
    private long endcardClickTime;
    /**
     * Set when the endcard is revealed, not when it is preloaded, and passed to
     * reportEndCardClose.
     */
    private long endcardShowTime;
    private boolean finishedFlag = false;
    private AdSdkController.ShowUrlCallback clickCallback;

    /**
     * Order matters here: extras are read first, the orientation is set and the layout inflated
     * before any findViewById, the countdown and the close view are wired before the page loads,
     * and adjustLayoutMargins needs the container, adProtoView and countDownView already found.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        leadvideoFlag = ImpressionDataBuilder.getPrefInt(this, "leadvideo_flag", 0) + "";
        videoUrl = getIntent().getStringExtra("videoUrl");
        campaignId = getIntent().getStringExtra("campaignid");
        offerId = getIntent().getStringExtra("offerid");
        sessionId = getIntent().getStringExtra("sessionid");
        // The controller's session id is filled only when it is empty, and onDestroy clears it
        // again.
        if (TextUtils.isEmpty(AdSdkController.getInstance().sessionId) && !TextUtils.isEmpty(sessionId)) {
            AdSdkController.getInstance().sessionId = sessionId;
        }
        oldSessionId = getIntent().getStringExtra("old_sessionid");
        isIveOffer = getIntent().getBooleanExtra("isIveOffer", false);
        isIveRewardedByLastState = getIntent().getBooleanExtra("isIveOfferRewardedByLastState", true);
        amount = getIntent().getStringExtra("amount");
        amountUrl = getIntent().getStringExtra("amountUrl");
        unit = getIntent().getStringExtra("unit");
        iconUrl = getIntent().getStringExtra("iconUrl");
        coverUrl = getIntent().getStringExtra("coverUrl");
        transType = getIntent().getIntExtra("transType", 0);
        wallDownloads = getIntent().getStringExtra("wallDownloads");
        placementId = getIntent().getStringExtra("placementId");
        clickUrl = getIntent().getStringExtra("clickUrl");
        appstoreUrl = getIntent().getStringExtra("appstore_url");
        impressionUrl = getIntent().getStringExtra("impressionUrl");
        pkgName = getIntent().getStringExtra("pkgName");
        gameName = getIntent().getStringExtra("gameName");
        gameInfo = getIntent().getStringExtra("gameInfo");
        // A missing score defaults to 4, which draws four full stars in setupEndcard.
        gameScore = getIntent().getFloatExtra("gameScore", 4f);
        paidCountTime = getIntent().getIntExtra("paidCountTime", 30);
        orientation = getIntent().getIntExtra("orientation", 0);
        orientationFrom = getIntent().getIntExtra("orientationFrom", 1);
        endDownBtnText = getIntent().getStringExtra("key_enddownbtntext");
        endDownBtnBgColor = getIntent().getStringExtra("key_enddownbtnbgcolor");
        endShopPic = getIntent().getStringExtra("key_endshoppic");
        endDownBtnTextColor = getIntent().getStringExtra("key_enddownbtntextcolor");
        endDownBtnEdgeColor = getIntent().getStringExtra("key_enddownbtnedgecolor");
        endcardUrl = getIntent().getStringExtra("key_endcardurl");
        endcardId = getIntent().getStringExtra("key_endcardid");
        endcardMd5 = getIntent().getStringExtra("key_endcardmd5");
        showType = getIntent().getIntExtra("showType", -1);
        ifShowEndcard = getIntent().getIntExtra("if_show_endcard", 1);
        clickTime = getIntent().getLongExtra("clickTime", 0L);
        videoType = getIntent().getIntExtra("video_type", -1);
        // The intent's 0 or 1 is passed directly as the requested orientation; as Android's
        // orientation constants these mean landscape and portrait respectively.
        setRequestedOrientation(orientation);
        activityRef = new WeakReference<>(this);
        setContentView(R.layout.sansdk_layout_webview);
        // isRewarded is copied only from an offer passed in by a launcher. Otherwise an empty
        // Offer is put in place so later calls on currentOffer still work, and isRewarded stays
        // false.
        if (currentOffer != null) {
            isRewarded = currentOffer.isRewarded();
        } else {
            currentOffer = new Offer();
        }
        webView = (WebView) findViewById(R.id.san_wv_play);
        recoverListLayout = (LinearLayout) findViewById(R.id.rl_ReoverList);
        bannerView = (SaveSceneBannerView) findViewById(R.id.bannerView);
        // The recover-list background image is chosen by orientation, vertical art for portrait.
        if (recoverListLayout != null && orientation == 1) {
            recoverListLayout.setBackgroundResource(R.mipmap.san_icon_recover_list_bg_vertical);
        } else if (recoverListLayout != null) {
            recoverListLayout.setBackgroundResource(R.mipmap.san_icon_recover_list_bg_horizontal);
        }
        containerLayout = (RelativeLayout) findViewById(R.id.rl_container);
        adProtoView = (AdProtoView) findViewById(R.id.iv_leftad);
        // A built-in default privacy page is used until config is ready, after which the
        // configured one replaces it.
        String privacyUrl = "http://cdn.example/sdk/policy.html";
        if (AdSdkController.getInstance().isConfigReady()) {
            privacyUrl = AdSdkController.getInstance().getSdkConfig().getSettings().getPrivacyUrl();
        }
        adProtoView.setPrivacyUrl(privacyUrl, orientation);
        countDownView = (CountDownView) findViewById(R.id.iv_close);
        loadingText = (TextView) findViewById(R.id.loadingText);
        loadingLayout = (LinearLayout) findViewById(R.id.loadingLinearLayout);
        adKey = ImpressionDataBuilder.getShowUuid(this, showType, placementId);
        // Milestones are copied from config and sorted so the tick listeners can consume them in
        // order.
        if (AdSdkController.getInstance().isConfigReady() && AdSdkController.getInstance().getSdkConfig().getSettings().getProgressNodes() != null) {
            progressMilestones.addAll(AdSdkController.getInstance().getSdkConfig().getSettings().getProgressNodes());
            Collections.sort(progressMilestones);
        }
        if (currentOffer != null) {
            abClickUrl = currentOffer.getAbClickUrl();
            abClickTaskJson = currentOffer.getAbClickTaskJson();
        }
        ImpressionDataBuilder.setPrefBoolean(this, "isPreLoad", false);
        // The countdown view doubles as the close button.
        countDownView.setOnClickListener(closeLayoutListener);
        // Reference time for the durations in reportCloseEvent and pauseWebView.
        createTime = System.currentTimeMillis();
        elapsedTime = clickTime - DeviceInfo.getLastPingTime();
        // The timeout starts before the page loads, so a page that never calls hideGameLoading
        // still reaches showEndcard.
        startCountDownTimer();
        setupMainWebView();
        enterImmersiveMode();
        setupEndcard();
        adjustLayoutMargins(orientation);
        iconLayout = findViewById(R.id.icon_layout);
        gameIcon = (CircleImageView) findViewById(R.id.game_icon);
        mask = findViewById(R.id.mask);
        gameLoadingMask = findViewById(R.id.game_loading_mask);
        gameLoadingIcon = (CircleImageView) gameLoadingMask.findViewById(R.id.game_loading_icon);
        gameLoadingVideo = (VideoView) gameLoadingMask.findViewById(R.id.game_loading_video);
        loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
        loadCoverImage(iconUrl, gameIcon);
        transBgColor = getIntent().getIntExtra("transBgColor", 0);
        transProgColor = getIntent().getIntExtra("transProgColor", 0);
        loadFrameColor = getIntent().getIntExtra("load_frame_color_value", 0);
        loadTextColor = getIntent().getIntExtra("load_text_color_value", 0);
        // Cutscene videos are keyed 1 for portrait and 2 for landscape.
        HashMap<Integer, LoadingVideo> loadingVideos = null;
        if (AdSdkController.getInstance().getSdkConfig() != null) {
            loadingVideos = AdSdkController.getInstance().getSdkConfig().getCutsceneVideos();
        }
        LoadingVideo loadingVideo = null;
        if (loadingVideos != null && !loadingVideos.isEmpty()) {
            if (orientation == 1) {
                loadingVideo = loadingVideos.get(1);
            } else {
                loadingVideo = loadingVideos.get(2);
            }
        }
        String loadingVideoPath = OfferManager.getLoadingVideoPath(this, loadingVideo);
        boolean videoPathExist = false;
        if (!TextUtils.isEmpty(loadingVideoPath)) {
            videoPathExist = new File(loadingVideoPath).exists();
        }
        // Only transType 3 with an existing video file sets up the looping video mask. Other types
        // above 1 with a file leave the layout's default visibility, and types 0 and 1 or a
        // missing file use the coloured progress-bar mask.
        if (transType != 0 && transType != 1 && videoPathExist) {
            if (transType == 3 && loadingVideoPath != null && new File(loadingVideoPath).exists()) {
                if (mask != null) {
                    mask.setVisibility(View.GONE);
                }
                gameLoadingMask.setVisibility(View.VISIBLE);
                if (currentOffer != null) {
                    // The transition type is recorded on the offer as its lead-video flag for
                    // later reports.
                    currentOffer.setIge_leadvideo_flag(transType);
                }
                loadCoverImage(iconUrl, gameLoadingIcon);
                // An invisible MediaController keeps the VideoView from showing playback controls.
                MediaController mVideoController = new MediaController(this);
                mVideoController.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                gameLoadingVideo.setLayoutParams(layoutParams);
                gameLoadingVideo.setMediaController(mVideoController);
                gameLoadingVideo.setVideoURI(Uri.parse(loadingVideoPath));
                gameLoadingVideo.requestFocus();
                gameLoadingVideo.start();
                // The cutscene loops both by restarting on completion and by setLooping once
                // prepared.
                gameLoadingVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        gameLoadingVideo.start();
                    }
                });
                gameLoadingVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        mp.setLooping(true);
                    }
                });
                // Returning true marks the error as handled, so the platform's default error
                // dialog is not shown; playback is simply stopped.
                gameLoadingVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        if (gameLoadingVideo != null) {
                            gameLoadingVideo.stopPlayback();
                        }
                        return true;
                    }
                });
            }
        } else {
            gameLoadingMask.setVisibility(View.GONE);
            loadingText.setTextColor(loadTextColor);
            if (mask != null) {
                mask.setBackgroundColor(transBgColor);
            }
            iconLayout.setVisibility(View.VISIBLE);
            // Rounded 9 dp frame in the configured frame colour behind the loading text.
            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            gd.setCornerRadius(DimenUtils.dpToPx(9L));
            gd.setColor(loadFrameColor);
            loadingLayout.setBackground(gd);
            // progress layer clipped from the left over the frame-colored background
            Drawable layer2 = new ScaleDrawable(createRoundedDrawable(transProgColor, DimenUtils.dpToPx(9L)), Gravity.LEFT, 1.0f, 0.0f);
            Drawable[] layers = {createRoundedDrawable(loadFrameColor, DimenUtils.dpToPx(9L)), layer2};
            LayerDrawable layerDrawable = new LayerDrawable(layers);
            loadingBar.setProgressDrawable(layerDrawable);
        }
        loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
        // The bar starts at 3% and startLoadingProgress then advances it.
        loadingBar.setProgress(3);
        startLoadingProgress();
        // ====== load cover ====== //
        if (!TextUtils.isEmpty(coverUrl)) {
            // Both images are downloaded ahead of time; the local paths recorded here are where
            // pushEndcardData looks for them.
            coverTask = new ImageLoadTask(this, coverUrl);
            coverTask.execute();
            coverLocalPath = StorageUtils.getStoragePath(this, "local_cover") + File.separator + UrlUtils.toFileName(coverUrl);
        }
        if (!TextUtils.isEmpty(iconUrl)) {
            iconTask = new ImageLoadTask(this, iconUrl);
            iconTask.execute();
            iconLocalPath = StorageUtils.getStoragePath(this, "local_cover") + File.separator + UrlUtils.toFileName(iconUrl);
        }
        // The final jump URL is cleared so the first click callback of this impression stores its
        // own.
        ImpressionDataBuilder.setFinalJumpUrl(this, "");
        // The launch is reported as progress event "6".
        EventTracker.getInstance(activityRef.get()).reportProgress(placementId,
                ImpressionDataBuilder.getShowUuid(activityRef.get(), showType, placementId),
                offerId, ImpressionDataBuilder.getNetworkType(activityRef.get()), isIveOffer ? "1" : "2", videoType, sessionId, "6");
        // The first final URL of the impression is stored in preferences, and later callbacks
        // reuse that stored URL as clickResultText while still reporting the freshly resolved URL.
        clickCallback = new AdSdkController.ShowUrlCallback() {
            @Override
            public void onShowUrl(String finalClickUrl, String showUrl) {
                String finalShowUrl = finalClickUrl;
                if (TextUtils.isEmpty(ImpressionDataBuilder.getFinalJumpUrl(context))) {
                    ImpressionDataBuilder.setFinalJumpUrl(context, finalClickUrl);
                } else {
                    finalShowUrl = ImpressionDataBuilder.getFinalJumpUrl(context);
                }
                clickResultText = finalShowUrl;
                if (currentOffer == null) {
                    return;
                }
                AdSdkController.getInstance().reportClickResult(placementId, ImpressionDataBuilder.getShowUuid(context, showType, placementId), "clickresult",
                        17, currentOffer.getOfferid(), currentOffer.getCampaignid(), sessionId, 1, clickTimestamp, 0, finalClickUrl);
            }
        };
        clickTimestamp = System.currentTimeMillis();
        // The launch itself is tracked as a click of type "6", and its resolved URL arrives
        // through clickCallback.
        AdSdkController.getInstance().trackOfferClick(clickTimestamp, placementId, clickUrl, appstoreUrl, pkgName, "6", false, showType, videoType, sessionId, oldSessionId, currentOffer, clickCallback);
        // Signal strength is sampled while the activity is resumed; onPause unregisters the
        // listener and onResume registers it again.
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneSignalListener = new PhoneSignalListener();
        telephonyManager.listen(phoneSignalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        // onDestroy resets this flag to 0.
        AdSdkController.getInstance().switchFlag = 1;
    }

    /**
     * Loads from the local cover cache when present and refreshes that cache entry's timestamp
     * with status 2; otherwise loads from the network URL. An empty URL does nothing.
     */
    protected void loadCoverImage(String url, ImageView view) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String cachePath = StorageUtils.getStoragePath(context, "local_cover") + File.separator + UrlUtils.toFileName(url);
        if (FileUtils.exists(cachePath)) {
            FileUtils.loadImage(this, "file://" + cachePath, view);
            CacheRecord cacheRecord = new CacheRecord();
            cacheRecord.setCoverPath(cachePath);
            cacheRecord.setUpdateTime(System.currentTimeMillis() + "");
            DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cacheRecord, 2);
        } else {
            FileUtils.loadImage(this, url, view);
        }
    }

    /**
     * Binds the native fallback endcard, which stays invisible until showEndcardPage finds no HTML
     * endcard, and configures the HTML endcard WebView.
     */
    private void setupEndcard() {
        endcardWebView = (WebView) findViewById(R.id.san_wv_endcard);
        endcardContainer = findViewById(R.id.rl_endcard_container);
        endcardStarContainer = findViewById(R.id.sdk_endcard_ll_starcontainer);
        endcardContainer.setVisibility(View.INVISIBLE);
        endcardCover = (ImageView) findViewById(R.id.sdk_endcard_iv_cover);
        endcardIcon = (ImageView) findViewById(R.id.sdk_endcard_iv_icon);
        endcardTitle = (TextView) findViewById(R.id.sdk_endcard_tv_title);
        endcardScore = (TextView) findViewById(R.id.sdk_endcard_tv_score);
        endcardDownloadButton = (Button) findViewById(R.id.sdk_endcard_btn_download);
        endcardStar0 = (ImageView) findViewById(R.id.sdk_endcard_iv_start0);
        endcardStar1 = (ImageView) findViewById(R.id.sdk_endcard_iv_start1);
        endcardStar2 = (ImageView) findViewById(R.id.sdk_endcard_iv_start2);
        endcardStar3 = (ImageView) findViewById(R.id.sdk_endcard_iv_start3);
        endcardStar4 = (ImageView) findViewById(R.id.sdk_endcard_iv_start4);
        loadCoverImage(iconUrl, endcardIcon);
        loadCoverImage(coverUrl, endcardCover);
        endcardTitle.setText("" + gameName);
        endcardScore.setText("" + gameScore);
        // Both the cover and the download button report a click of type "3".
        endcardCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdSdkController.getInstance().handleOfferClick("", placementId, campaignId, offerId, clickUrl, appstoreUrl, videoType, "3", getClickResult(), isIveOffer ? "1" : "2", false, showType, sessionId, oldSessionId, endcardShown, abClickUrl, abClickTaskJson, getCurrentCost() + "", buildReportInfo(), currentOffer);
            }
        });
        endcardDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdSdkController.getInstance().handleOfferClick("", placementId, campaignId, offerId, clickUrl, appstoreUrl, videoType, "3", getClickResult(), isIveOffer ? "1" : "2", false, showType, sessionId, oldSessionId, endcardShown, abClickUrl, abClickTaskJson, getCurrentCost() + "", buildReportInfo(), currentOffer);
            }
        });
        // The launchers snap scores to 4, 4.5 or 5. 5 draws five full stars, 4.5 draws four full
        // and one half, and anything lower shows four full stars with the fifth hidden.
        if (gameScore >= 5) {
            endcardStar0.setImageResource(R.drawable.sdk_star_full);
            endcardStar1.setImageResource(R.drawable.sdk_star_full);
            endcardStar2.setImageResource(R.drawable.sdk_star_full);
            endcardStar3.setImageResource(R.drawable.sdk_star_full);
            endcardStar4.setImageResource(R.drawable.sdk_star_full);
            endcardStar4.setVisibility(View.VISIBLE);
        } else if (gameScore >= 4.5) {
            endcardStar0.setImageResource(R.drawable.sdk_star_full);
            endcardStar1.setImageResource(R.drawable.sdk_star_full);
            endcardStar2.setImageResource(R.drawable.sdk_star_full);
            endcardStar3.setImageResource(R.drawable.sdk_star_full);
            endcardStar4.setImageResource(R.drawable.sdk_star_half);
            endcardStar4.setVisibility(View.VISIBLE);
        } else {
            endcardStar0.setImageResource(R.drawable.sdk_star_full);
            endcardStar1.setImageResource(R.drawable.sdk_star_full);
            endcardStar2.setImageResource(R.drawable.sdk_star_full);
            endcardStar3.setImageResource(R.drawable.sdk_star_full);
            endcardStar4.setImageResource(R.drawable.sdk_star_empty);
            endcardStar4.setVisibility(View.INVISIBLE);
        }

        // In portrait the cover height is set to the screen width, which makes it square at full
        // width.
        if (orientation != 0) {
            ViewGroup.LayoutParams lp = endcardCover.getLayoutParams();
            lp.height = context.getResources().getDisplayMetrics().widthPixels;
            endcardCover.setLayoutParams(lp);
        }
        // The endcard view keeps JavaScript and file access on but disables caching and DOM
        // storage, unlike the main view.
        WebSettings settings = (WebSettings) endcardWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(false);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(false);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= 21) {
            // Mode 0 allows mixed content, the opposite of the main view's setting.
            endcardWebView.getSettings().setMixedContentMode(0);
        }
        if (Build.VERSION.SDK_INT >= 17) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
    }

    /**
     * An empty clickUrl ends the activity at once. With the HTML endcard on disk, isUp true loads
     * it with a fresh bridge, and isUp false reveals it when endcardShown is set. Without the
     * file, the ad is marked closed and the native endcard fades in when endcardShown is set and
     * isUp is false.
     */
    public void showEndcardPage(final boolean isUp) {
        if (TextUtils.isEmpty(clickUrl)) {
            finish();
            return;
        }
        if (!isUp) {
            // Only the reveal call records the show time, so preloading does not count as showing.
            endcardShowTime = System.currentTimeMillis();
        }
        final String endcardHTMLPath = StorageUtils.getStoragePath(this, "localEndcard") + "/" + endcardId + "/data/" + endcardId + ".html";
        File endcardHTMLFile = new File(endcardHTMLPath);
        if (endcardHTMLFile != null && endcardHTMLFile.exists()) {
            // Touches the endcard cache record with status 2, as loadCoverImage does for images.
            CacheEndcardBean cacheEndcard = new CacheEndcardBean();
            cacheEndcard.setCoverPath(StorageUtils.getStoragePath(this, "localEndcard") + "/" + endcardId + "/data.zip");
            cacheEndcard.setUpdateTime(System.currentTimeMillis() + "");
            DataBaseStorage.getInstance(this).inserOrUpdateEndcardCache(cacheEndcard, 2);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null && endcardWebView != null && isUp) {
                        webView.setVisibility(View.VISIBLE);
                        endcardWebView.setVisibility(View.VISIBLE);
                        // The bridge captures endcardShown and the click result as they are at
                        // load time.
                        endcardJsBridge = new WebJsBridge(WebViewContainerActivity.this, clickUrl, appstoreUrl, placementId, campaignId, offerId, getClickResult(), isIveOffer ? "1" : "2", false, showType, videoType, sessionId, oldSessionId, endcardShown, abClickUrl, abClickTaskJson, currentOffer);
                        endcardWebView.addJavascriptInterface(endcardJsBridge, "EndcardJsInterface");
                        WebViewClient webViewClient = new WebViewClient() {

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                return AdSdkController.loadInPlace(view, url);
                            }

                            @Override
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);
                                // Data is pushed after every finished page load so the endcard
                                // template can render its fields.
                                pushEndcardData();
                            }
                        };
                        endcardWebView.setWebViewClient(webViewClient);
                        endcardWebView.loadUrl("file://" + endcardHTMLPath);
                    } else if (webView != null && endcardWebView != null && endcardShown) {
                        // endcardVisible stays false because this is the HTML endcard, not the
                        // native one.
                        endcardVisible = false;
                        endcardWebView.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.INVISIBLE);
                        setCloseButtonVisible(true);
                        if (currentOffer != null) {
                            // The recover list appears over the endcard only when the offer
                            // enables both flags, with scene code 6 in portrait and 5 in
                            // landscape.
                            if (currentOffer.getRecoverlist_endcard() == 1 && currentOffer.isShowRecoverList()) {
                                scenes = orientation == 1 ? 6 : 5;
                                recoverListLayout.setVisibility(View.VISIBLE);
                                showRecoverList();
                            } else {
                                recoverListLayout.setVisibility(View.GONE);
                                // Without the endcard recover list, recoverListShown is set true
                                // only when recoverlist_endcard is not 1.
                                recoverListShown = currentOffer.getRecoverlist_endcard() != 1;
                            }
                        }
                        if (countDownView != null) {
                            // The countdown is stopped 2 s after the reveal, by which time the
                            // delayed close button from setCloseButtonVisible can take over.
                            countDownView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    countDownView.cancle();
                                }
                            }, 2000L);

                        }
                        ImpressionDataBuilder.setRecoverListViewCount(getContext(), 0);
                    }
                    enterImmersiveMode();
                    // This runs for both branches: unless the recover list is visible, the scene
                    // code is cleared.
                    if (recoverListLayout.getVisibility() != View.VISIBLE) {
                        scenes = 0;
                    }
                }
            });
            return;
        }
        // No HTML endcard exists, so the ad counts as closed for reportPlayStatus and the recover
        // list is hidden.
        setAdClosed(true);
        recoverListLayout.setVisibility(View.GONE);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (endcardShown && !isUp) {
                    endcardVisible = true;

                    setCloseButtonVisible(true);
                    loadCoverImage(coverUrl, endcardCover);
                    loadCoverImage(iconUrl, endcardIcon);
                    AnimationSet animationSet = new AnimationSet(true);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                    // The native endcard fades in over 1.5 s.
                    alphaAnimation.setDuration(1500L);
                    animationSet.addAnimation(alphaAnimation);
                    endcardContainer.setVisibility(View.VISIBLE);
                    endcardContainer.startAnimation(animationSet);
                }
            }
        });
    }

    /**
     * Installs the recover-list adapter. Its indicator callback acts as the item click: it
     * launches the chosen offer with a derived session id, finishes this activity and reports the
     * switch.
     */
    public void showRecoverList() {
        if (bannerView != null) {
            SaveSceneAdapter saveSceneAdapter = new SaveSceneAdapter(WebViewContainerActivity.this, recoverList, bannerView.getOrientation());
            saveSceneAdapter.setOnItemClickListener(new SaveSceneBannerView.OnIndicatorChangeListener() {
                @Override
                public void onIndicatorChanged(int index, int totalNum) {
                    // Guards against a list that was cleared after the adapter was built.
                    if (recoverList == null || recoverList.isEmpty()) return;
                    AdOffer recoverOfferSrc = recoverList.get(index);
                    recoverOfferSrc.getOffer().setShowRecoverList(true);
                    Offer offer = recoverOfferSrc.getOffer();
                    offer.setScenes(scenes + "");
                    int counter = ImpressionDataBuilder.getCounter() + 1;
                    // Level is the counter plus one as two digits, capped at 99: counter 0 gives
                    // "01" and counter 120 gives "99".
                    offer.setLevel(String.format(Locale.CHINA, "%02d", Integer.valueOf(counter > 99 ? 99 : counter)));
                    if (currentOffer != null) {
                        offer.setSessionIdBeforeAppendScenesAndLevel(currentOffer.getSessionIdBeforeAppendScenesAndLevel());
                        // The new offer's session id is the current offer's prefix followed by the
                        // scenes code and the level, as in updateSessionId.
                        offer.setNewSessionId(currentOffer.getSessionIdBeforeAppendScenesAndLevel() + offer.getScenes() + offer.getLevel());
                    }
                    recoverOfferSrc.show(WebViewContainerActivity.this, placementId, false, "", 0, 0, orientation, showType, 2, AdSdkController.getInstance().adHelper.filterRecoverOffers(recoverOfferSrc.getOffer()));
                    // finish() does not stop this method, so the reports below still run after it.
                    if (!WebViewContainerActivity.this.isFinishing()) {
                        WebViewContainerActivity.this.finish();
                    }
                    reportPlayStatus();
                    // The close is reported with the clicked recover offer rather than
                    // currentOffer. It calls the controller directly because reportAdClosed is
                    // skipped once the activity is finishing.
                    AdSdkController.getInstance().onAdClosedEvent(placementId, campaignId, offerId, amount, sessionId, oldSessionId, isIveOffer ? "1" : "2", isFinished(), timeUp, false, showType, videoType, null, "", offer, buildReportInfo());
                    updateSessionId();
                    JSONObject extrasItemClick = CommonParams.getInstance().buildCommonJson();
                    try {
                        if (offer != null) {
                            extrasItemClick.put("session_id", offer.getNewSessionId());
                        }
                        extrasItemClick.put("scenes", scenes);
                        extrasItemClick.put("level", counter);
                        extrasItemClick.put("item_num", totalNum);
                        // The recover click is reported under the fixed placement id "100".
                        extrasItemClick.put("placement_id", "100");
                        extrasItemClick.put("position", orientation == 1 ? "1" : "2");
                        if (currentOffer != null) {
                            extrasItemClick.put("leadvideo_flag", currentOffer.getIge_leadvideo_flag());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AdSdkController.getInstance().reportRecoverClick(extrasItemClick, placementId, 13, "recoverlistclick");

                    // The counter advances only after the report, so the reported level matches
                    // the level assigned above.
                    ImpressionDataBuilder.incrementCounter();
                }
            });
            bannerView.setAdapter(saveSceneAdapter);
        }
    }


    /**
     * Posts to the endcard view and calls its init with a JSON object of the form {"ad":{...}}.
     * Local image files are preferred over URLs, an empty or "null" shop picture becomes "", and
     * apostrophes in the title and description are replaced with "s%0".
     */
    public void pushEndcardData() {
        if (endcardWebView != null) {
            endcardWebView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject record = new JSONObject();
                        JSONObject param = new JSONObject();
                        param.put("cta_text", "" + endDownBtnText);
                        param.put("cta_text_col", "" + endDownBtnTextColor);
                        param.put("cta_back_col", "" + endDownBtnBgColor);
                        param.put("cta_edge_col", "" + endDownBtnEdgeColor);
                        if (TextUtils.isEmpty(endShopPic) || TextUtils.equals(endShopPic.toLowerCase(), "null")) {
                            param.put("cta_pic", "");
                        } else {
                            param.put("cta_pic", "" + endShopPic);
                        }
                        if (FileUtils.exists(iconLocalPath) && iconTask.isLoaded()) {
                            param.put("icon", "file:///" + iconLocalPath);
                        } else {
                            param.put("icon", iconUrl);
                        }

                        if (FileUtils.exists(coverLocalPath) && coverTask.isLoaded()) {
                            param.put("cover", "file:///" + coverLocalPath);
                        } else {
                            param.put("cover", coverUrl);
                        }

                        param.put("title", gameName != null ? gameName.replace("'", "s%0") : "");
                        param.put("star", gameScore);
                        param.put("desc", gameInfo != null ? gameInfo.replace("'", "s%0") : "");
                        param.put("downloads", "" + wallDownloads);
                        record.put("ad", param);
                        // JSONObject.quote turns the serialized record into a quoted, escaped
                        // string literal before it is embedded in the javascript: URL.
                        String initUrl = "javascript:init(" + JSONObject.quote(record.toString()) + ")";
                        // Checked again because the view may have been destroyed between posting
                        // and running.
                        if (endcardWebView != null) {
                            endcardWebView.loadUrl(initUrl);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        }
    }

    protected Object abClickUrl;
    /**
     * With isEndcard true and the endcard shown, it enables the endcard bridge images and shows
     * the close view after the configured delay (1 s by default, so a setting of 3 gives 3000 ms).
     * Any other call hides the close view on the UI thread.
     */
    public void setCloseButtonVisible(boolean isEndcard) {
        if (countDownView != null) {
            if (isEndcard && endcardShown) {
                if (endcardJsBridge != null) {
                    endcardJsBridge.setImageEnabled(endcardShown);
                }
                int i = 1;
                if (AdSdkController.getInstance() != null
                        && AdSdkController.getInstance().getSdkConfig() != null
                        && AdSdkController.getInstance().getSdkConfig().getSettings() != null) {
                    i = AdSdkController.getInstance().getSdkConfig().getSettings().getEndCardCloseDelay();
                }
                Timer timer = new Timer();
                final TimerTask task = new TimerTask() {
                    public void run() {
                        // TimerTask runs on the Timer's own thread, so the view change is moved
                        // back to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (countDownView != null) {
                                    countDownView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        this.cancel();
                    }
                };
                timer.schedule(task, i * 1000);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countDownView.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }
    }

    /**
     * Cancelling the timeout here means that once the page reports it has loaded, the timeout no
     * longer opens the endcard; showEndcard also calls this to drop the masks.
     */
    public void hideGameLoading() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mask != null) {
                    mask.setVisibility(View.GONE);
                }
                if (gameLoadingMask != null) {
                    gameLoadingMask.setVisibility(View.GONE);
                }
                if (gameLoadingVideo != null) {
                    gameLoadingVideo.setVisibility(View.GONE);
                    gameLoadingVideo.stopPlayback();
                }
            }
        });
    }

    /**
     * IVE pages receive a visibility-change call, while other pages receive systemMute(0).
     */
    public void unmuteWebView() {
        if (webView == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isIveOffer && webView != null) {
                    webView.loadUrl("javascript:spsVisibilitychange(true)");
                } else if (webView != null) {
                    webView.loadUrl("javascript:systemMute(0)");
                }
            }
        });

    }

    /**
     * Mirror of unmuteWebView: spsVisibilitychange(false) for IVE pages, systemMute(1) for others.
     */
    public void muteWebView() {
        if (webView == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isIveOffer && webView != null) {
                    webView.loadUrl("javascript:spsVisibilitychange(false)");
                } else if (webView != null) {
                    webView.loadUrl("javascript:systemMute(1)");
                }
            }
        });

    }

    private int transBgColor;
    private int transProgColor;
    private int loadTextColor;
    private int loadFrameColor;
    LinearLayout loadingLayout;

    private WebJsBridge endcardJsBridge;
    TextView loadingText;

    public TelephonyManager telephonyManager;
    public PhoneSignalListener phoneSignalListener;

    public boolean isFinished() {
        return finishedFlag;
    }

    /**
     * Besides setting the flag, this hides the countdown numbers; both progress listeners call it
     * on first finish.
     */
    public void markFinished() {
        finishedFlag = true;
        countDownView.setHideNumAhead(true);
    }

    /**
     * After 100 ms, adds 1% every 50 ms while the bar is at or below 90. Starting from 3 it
     * reaches 91 after 88 ticks, about 4.5 s, and the following tick cancels the timer.
     */
    private void startLoadingProgress() {
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (loadingBar.getProgress() < 100) {
                    if (loadingBar.getProgress() <= 90) {
                        loadingBar.setProgress(loadingBar.getProgress() + 1);
                    } else {
                        progressTimer.cancel();
                    }
                }
            }
        }, 100L, 50L);
    }

    /**
     * Queues caching of the stored offers of type 1 on a background thread, using the controller's
     * static context when available so the work does not depend on this activity.
     */
    private void cacheWaitingOffers() {
        try {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Context appContext = AdSdkController.getStaticContext() != null ? AdSdkController.getStaticContext() : WebViewContainerActivity.this;
                        AdSdkController.getInstance().adHelper.cacheOffers(AdSdkController.getInstance(), appContext, DataBaseStorage.getInstance(appContext).getAllOffers(1), placementId, false, AdSdkController.getInstance().adHelper.cacheListener);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the GSM signal from ASU to dBm (asu 20 gives -113 + 40 = -73), stores it under
     * "ss", and asks SignalUtils to update. Any exception is ignored.
     */
    private class PhoneSignalListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthChanged(int gsmSignalStrength) {
            try {
                super.onSignalStrengthChanged(gsmSignalStrength);
            } catch (Exception e) {
            }

        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            try {
                super.onSignalStrengthsChanged(signalStrength);
                int level = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    signalStrength.getLevel();
                }
                signalStrength.getCdmaDbm();
                signalStrength.getEvdoDbm();
                // GSM ASU converted to dBm
                int rssi = -113 + 2 * signalStrength.getGsmSignalStrength();
                PrefsUtils.putInt(WebViewContainerActivity.this, "ss", rssi);
                SignalUtils.updateSignal(WebViewContainerActivity.this);
            } catch (Exception e) {

            }

        }
    }

    /**
     * Solid rounded rectangle used both for the frame layer and for the progress layer of the
     * loading bar.
     */
    private Drawable createRoundedDrawable(int color, int radius) {
        GradientDrawable roundRectShape = new GradientDrawable();
        roundRectShape.setShape(GradientDrawable.RECTANGLE);
        roundRectShape.setColor(color);
        roundRectShape.setCornerRadius(radius);
        return roundRectShape;
    }

    /**
     * Attaches the shared VideoPlayer to this activity when one exists; failures are ignored.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            if (VideoPlayer.getInstance() == null) {
                return;
            }
            VideoPlayer.getInstance().attach(this);
        } catch (Exception e) {

        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Immersive mode is re-applied whenever focus returns, because dialogs and system UI can drop
     * it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            enterImmersiveMode();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            enterImmersiveMode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * WebView.onPause is called through reflection, and webViewPaused is set only after that call
     * succeeds so resumeMedia resumes only what was paused. The countdown is paused, the page
     * muted, and VideoPlayer errors are ignored.
     */
    public void pauseMedia() {
        try {
            if (webView != null) {
                // WebView.onPause is invoked reflectively
                webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
                webViewPaused = true;
            }
            if (countDownView != null) {
                countDownView.pause();
            }
            muteWebView();
            try {
                VideoPlayer.getInstance().pause();
            } catch (Exception e1) {

            }
        } catch (Exception E) {
            E.printStackTrace();
        }
    }

    /**
     * Stops signal updates and pauses media. After 1.5 s, if the app has gone to the background or
     * the screen is off, it reports a switch away and marks it pending for onResume.
     */
    @Override
    protected void onPause() {
        if (telephonyManager != null) {
            telephonyManager.listen(phoneSignalListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onPause();
        pauseMedia();
        if (webView != null) {
            final long startTime = System.currentTimeMillis();
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!AppStateUtils.isAppInForeground(WebViewContainerActivity.this) || AppStateUtils.isScreenOff(WebViewContainerActivity.this)) {
                        pauseReportPending = true;
                        AdSdkController.getInstance().trackSwitchBack(true, startTime, sessionId);
                    }
                }
            }, 1500L);
        }

    }

    /**
     * Re-registers the signal listener and resumes media, and reports the return when a switch
     * away was recorded.
     */
    @Override
    protected void onResume() {
        if (telephonyManager != null) {
            telephonyManager.listen(phoneSignalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
        super.onResume();
        resumeMedia();
        if (pauseReportPending) {
            AdSdkController.getInstance().trackSwitchBack(false, System.currentTimeMillis(), sessionId);
            AdSdkController.getInstance().switchFlag = 1;
        }
        pauseReportPending = false;
    }

    /**
     * While a dialog is showing it returns after resuming VideoPlayer, leaving the WebView and
     * countdown paused until the dialog's confirm or dismiss callback calls this again.
     */
    private void resumeMedia() {
        enterImmersiveMode();
        try {
            try {
                VideoPlayer.getInstance().resume();
            } catch (Exception e1) {

            }
            if (DialogHelper.isDialogShowing()) return;
            if (webViewPaused) {
                if (webView != null) {
                    webView.getClass().getMethod("onResume").invoke(webView, (Object[]) null);
                }
                webViewPaused = false;
            }
            if (countDownView != null) {
                countDownView.resume();
            }
            unmuteWebView();
        } catch (Exception E) {
            E.printStackTrace();
        }
    }

    /**
     * Cancels the image tasks and the timeout, destroys both web views and the controller's
     * WebView, releases the player when enabled, drops the telephony references, dismisses any
     * dialog, and resets the controller's session id, switch id and switch flag.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (coverTask != null) {
            coverTask.cancel(true);
        }

        if (iconTask != null) {
            iconTask.cancel(true);
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        destroyWebViews();
        if (countDownView != null) {
            countDownView.cancle();
        }
        webViewPaused = false;
        gameLoadingVideo = null;
        clickCallback = null;
        if (PlayerConfig.isEnabled()) {
            VideoPlayer.getInstance().release();
        }
        if (AdSdkController.getInstance().webView != null) {
            AdSdkController.getInstance().webView.destroy();
            AdSdkController.getInstance().webView = null;
        }
        if (telephonyManager != null) {
            telephonyManager = null;
        }
        if (phoneSignalListener != null) {
            phoneSignalListener = null;
        }
        DialogHelper.dismissDialog();
        AdSdkController.getInstance().sessionId = null;
        AdSdkController.getInstance().lastSwitchCreatedId = 0L;
        AdSdkController.getInstance().switchFlag = 0;
        ImpressionDataBuilder.setFinalJumpUrl(this, "");
    }

    /**
     * Each view is cleared and destroyed, and its field is set to null even if destroy throws, so
     * later posted runnables see null.
     */
    private void destroyWebViews() {
        if (webView != null) {
            webView.clearCache(false);

            try {
                webView.destroy();
                webView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            webView = null;
        }

        if (endcardWebView != null) {
            endcardWebView.clearCache(false);
            try {
                endcardWebView.destroy();
                endcardWebView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            endcardWebView = null;
        }
    }

    /**
     * Back presses are swallowed until the timeout has shown the endcard; after that they behave
     * normally.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (timeUp) {
                return super.dispatchKeyEvent(event);
            } else {
                return true;
            }
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Both listeners are created on the first call and reused, so repeated calls only restart the
     * countdown view.
     */
    CountDownView.OnFinishListener iveFinishListener = null;
    CountDownView.OnFinishListener finishListener = null;
    /**
     * Starts the paid-play countdown. Non-IVE offers pass the parameters straight to the countdown
     * view. IVE offers use duration×1000 ms when duration is positive, otherwise this activity's
     * paidCountTime×1000 ms, so duration 0 with 30 gives 30000.
     */
    public void startProgressTracking(final int duration, final int paidCountTime) {
        if (!isIveOffer) {
            if (finishListener == null) {
                finishListener = new CountDownView.OnFinishListener() {
                    @Override
                    public void onFinish() {
                        // The reward is granted once, guarded by isFinished, and only when
                        // showType is not 2 and the offer is rewarded.
                        if (!isFinished()) {
                            markFinished();
                            if (showType != 2 && WebViewContainerActivity.currentOffer != null &&
                                    WebViewContainerActivity.currentOffer.isRewarded()) {
                                PlacementConfig placementConfig = buildReportInfo();
                                AdSdkController.getInstance().onRewardGranted(placementId, amount, unit, campaignId, offerId, sessionId, oldSessionId, false, showType, videoType, currentOffer, placementConfig);
                            }
                            if (countDownView != null) {
                                countDownView.pause();
                            }
                        }

                    }

                    @Override
                    public void onTick(int currentTime, int totalTime) {
                        try {

                            // Only the head milestone is checked per tick: with [0.25, 0.5] and
                            // tick 13 of 50 (0.26), 0.25 is reported and removed, and 0.5 waits
                            // for a later tick even if it has also been passed.
                            if (progressMilestones != null && progressMilestones.size() > 0 && totalTime != 0) {
                                double s = progressMilestones.get(0);
                                float percent = currentTime * 1.0f / totalTime;
                                if (s <= percent) {
                                    progressMilestones.remove(0);
                                    if (WebViewContainerActivity.this.activityRef != null && WebViewContainerActivity.this.activityRef.get() != null) {
                                        EventTracker.getInstance(WebViewContainerActivity.this.activityRef.get()).
                                                reportProgress(placementId, ImpressionDataBuilder.getShowUuid(WebViewContainerActivity.this.activityRef.get(), showType, placementId),
                                                        offerId, ImpressionDataBuilder.getNetworkType(WebViewContainerActivity.this.activityRef.get()), isIveOffer ? "1" : "2", videoType, sessionId, "" + s);
                                        clickTimestamp = System.currentTimeMillis();
                                        // Each milestone is also tracked as a click whose type is
                                        // the milestone value, without a result callback.
                                        AdSdkController.getInstance().trackOfferClick(clickTimestamp, placementId, clickUrl, appstoreUrl, pkgName, "" + s, false, showType, videoType, sessionId, oldSessionId, currentOffer, null);

                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
            }
            if (countDownView != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The countdown view is told 1 for a rewarded offer and 0 otherwise.
                        int currentCostValue = (currentOffer != null && currentOffer.isRewarded()) ? 1 : 0;
                        countDownView.setIsRewarded(currentCostValue);
                        countDownView.updateProgressWithSpecificValue(paidCountTime, duration, finishListener);
                    }
                });
            }
            return;
        }
        if (iveFinishListener == null) {
            iveFinishListener = new CountDownView.OnFinishListener() {
                @Override
                public void onFinish() {
                    if (!isFinished()) {
                        markFinished();
                        if (showType != 2 && WebViewContainerActivity.currentOffer != null &&
                                WebViewContainerActivity.currentOffer.isRewarded()) {
                            PlacementConfig placementConfig = buildReportInfo();
                            AdSdkController.getInstance().onRewardGranted(placementId, amount, unit, campaignId, offerId, sessionId, oldSessionId, false, showType, videoType, currentOffer, placementConfig);
                        }
                    }
                    if (!isIveOffer && countDownView != null) {
                        countDownView.pause();
                    }
                }

                @Override
                public void onTick(int currentTime, int totalTime) {
                    try {
                        if (progressMilestones != null && progressMilestones.size() > 0 && totalTime != 0) {
                            double s = progressMilestones.get(0);
                            float percent = currentTime * 1.0f / totalTime;
                            if (s <= percent) {
                                progressMilestones.remove(0);
                                if (WebViewContainerActivity.this.activityRef != null && WebViewContainerActivity.this.activityRef.get() != null) {
                                    EventTracker.getInstance(WebViewContainerActivity.this.activityRef.get()).
                                            reportProgress(placementId, ImpressionDataBuilder.getShowUuid(WebViewContainerActivity.this.activityRef.get(), showType, placementId),
                                                    offerId, ImpressionDataBuilder.getNetworkType(WebViewContainerActivity.this.activityRef.get()), isIveOffer ? "1" : "2", videoType, sessionId, "" + s);
                                    clickTimestamp = System.currentTimeMillis();
                                    AdSdkController.getInstance().trackOfferClick(clickTimestamp, placementId, clickUrl, appstoreUrl, pkgName, "" + s, false, showType, videoType, sessionId, oldSessionId, currentOffer, null);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A duration of Integer.MAX_VALUE is treated as unknown and also falls back to
                    // paidCountTime.
                    int time = duration > 0 && duration < Integer.MAX_VALUE ? duration * 1000 : WebViewContainerActivity.this.paidCountTime * 1000;
                    int currentCostValue = (currentOffer != null && currentOffer.isRewarded()) ? 1 : 0;
                    countDownView.setDurationVideo(time, currentCostValue, iveFinishListener);
                    durationStartTime = System.currentTimeMillis();
                }
            });
        }
    }

    /**
     * Launches the portrait or landscape video container depending on the offer's orientation
     * type. A null offer is ignored. The Offer and recover list travel through the static fields,
     * and everything else travels as extras that onCreate reads under the same keys.
     */
    public static void startVideoContainer(Context context, String placementId, String videoUrl, Offer ad,
                                           String amountUrl, int adType, int loadType, int orientationFrom, int showType,
                                           int videoType, long time1, ArrayList<AdOffer> recoverAdList) {
        if (ad == null) {
            return;
        }
        int orientation = ad.getOriType();
        WebViewContainerActivity.currentOffer = ad;
        WebViewContainerActivity.recoverList = recoverAdList;
        Intent intent = new Intent(context, orientation == 1 ? VideoContainerPortActivity.class : VideoContainerLandActivity.class);
        String campaignid = ad.getCampaignid();
        String offerid = ad.getOfferid();
        String newSessionId = ad.getNewSessionId();
        String req_id = ad.getReq_id();
        String adCurrencyAmount = ad.getAdCurrencyAmount();
        String adCurrencyUnit = ad.getAdCurrencyUnit();
        String wallCover = ad.getWallCover();
        String wallIcon = ad.getWallIcon();
        String wallDownloads = ad.getWallDownloads();
        String adPkg = ad.getAdPkg();
        String wallTitle = ad.getWallTitle();
        String endcardDes = ad.getEndcardDes();
        String wallRate = ad.getWallRate();
        String adClickUrl = ad.getAdClickUrl();
        String appstore_url = ad.getAppstore_url();
        String adImpressionUrl = ad.getAdImpressionUrl();
        int if_show_endcard = ad.getIf_show_endcard();
        boolean isIveOffer = ad.getOfferType() == 1;
        boolean isIveRewardedByLastState = ad.isIveIsRewardedByLastState();
        int paidCountTime = ad.getPaidCountTime();
        float gameScore = 4.0f;
        float gameScoreTemp = 4.0f;
        try {
            if (!TextUtils.isEmpty(wallRate)) {
                gameScore = Float.parseFloat(wallRate);
            }
            // Scores at or above 4.5 snap to 5, scores from 4.0 up to 4.5 snap to 4.5, and lower
            // ones to 4: "4.7" gives 5, "4.2" gives 4.5, and an unparsable rate keeps 4.
            if ((gameScore >= 4.5 && gameScore <= 5.0f) || gameScore >= 5.0f) {
                gameScoreTemp = 5.0f;
            } else if (gameScore >= 4.0f && gameScore <= 4.5) {
                gameScoreTemp = 4.5f;
            } else {
                gameScoreTemp = 4.0f;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String endcardurl = ad.getEndcardUrl();
        final String endcardid = ad.getEndcardId();
        final String endcardmd5 = ad.getEndcardMd5();

        final String key_enddownbtntext = ad.getEndDownBtnText();
        final String key_enddownbtnbgcolor = ad.getEndDownBtnBgColor();
        final String key_endshoppic = ad.getEndShopPic();
        final String key_enddownbtntextcolor = ad.getEndDownBtnTextColor();
        final String key_enddownbtnedgecolor = ad.getEndDownBtnEdgeColor();
        intent.putExtra("key_enddownbtntext", key_enddownbtntext);
        intent.putExtra("key_enddownbtnbgcolor", key_enddownbtnbgcolor);
        intent.putExtra("key_endshoppic", key_endshoppic);
        intent.putExtra("key_enddownbtntextcolor", key_enddownbtntextcolor);
        intent.putExtra("key_enddownbtnedgecolor", key_enddownbtnedgecolor);
        intent.putExtra("key_endcardurl", endcardurl);
        intent.putExtra("key_endcardid", endcardid);
        intent.putExtra("key_endcardmd5", endcardmd5);
        intent.putExtra("video_type", videoType);
        intent.putExtra("campaignid", campaignid);
        intent.putExtra("offerid", offerid);
        intent.putExtra("sessionid", newSessionId);
        intent.putExtra("old_sessionid", req_id);
        intent.putExtra("isIveOffer", isIveOffer);
        intent.putExtra("isIveOfferRewardedByLastState", isIveRewardedByLastState);
        intent.putExtra("placementId", placementId);
        intent.putExtra("clickUrl", adClickUrl);
        intent.putExtra("appstore_url", appstore_url);
        intent.putExtra("impressionUrl", adImpressionUrl);
        intent.putExtra("videoUrl", videoUrl);
        intent.putExtra("orientation", orientation);
        intent.putExtra("orientationFrom", orientationFrom);
        intent.putExtra("amount", adCurrencyAmount);
        intent.putExtra("amountUrl", amountUrl);
        intent.putExtra("unit", adCurrencyUnit);
        intent.putExtra("iconUrl", wallIcon);
        intent.putExtra("coverUrl", wallCover);
        intent.putExtra("wallDownloads", wallDownloads);
        intent.putExtra("pkgName", adPkg);
        intent.putExtra("gameName", wallTitle);
        intent.putExtra("gameInfo", endcardDes);
        intent.putExtra("gameScore", gameScoreTemp);
        intent.putExtra("paidCountTime", paidCountTime);
        intent.putExtra("showType", showType);
        intent.putExtra("if_show_endcard", if_show_endcard);
        intent.putExtra("clickTime", time1);
        int transType = 0;
        String transBgColor = "#FFCD00";
        String transProgColor = "#FA0460";
        String loadTextColor = "#FFFFFF";
        String loadFrameColor = "#FFFFFF";

        // Built-in transition colours and type 0 are used until config is ready; the colours are
        // sent as parsed ints.
        if (AdSdkController.getInstance().isConfigReady()) {
            transType = AdSdkController.getInstance().getSdkConfig().getSettings().getTransType();
            transBgColor = AdSdkController.getInstance().getSdkConfig().getSettings().getTransBgColor();
            transProgColor = AdSdkController.getInstance().getSdkConfig().getSettings().getTransProgColor();
            loadTextColor = AdSdkController.getInstance().getSdkConfig().getSettings().getLoadTextColor();
            loadFrameColor = AdSdkController.getInstance().getSdkConfig().getSettings().getLoadFrameColor();
        }
        int transBgColorValue = Color.parseColor(transBgColor);
        int transProgColorValue = Color.parseColor(transProgColor);
        int loadTextColorValue = Color.parseColor(loadTextColor);
        int loadFrameColorValue = Color.parseColor(loadFrameColor);
        intent.putExtra("transType", transType);
        intent.putExtra("transBgColor", transBgColorValue);
        intent.putExtra("transProgColor", transProgColorValue);
        intent.putExtra("load_text_color_value", loadTextColorValue);
        intent.putExtra("load_frame_color_value", loadFrameColorValue);
        // NEW_TASK is required when the given context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same as the full overload with videoType -1.
     */
    public static void startIveContainer(Context context, String placementId, String videoUrl, Offer ad,
                                         String amountUrl, int adType, int loadType, int orientationFrom,
                                         int showType, long time1, ArrayList<AdOffer> recoverAdList) {
        startIveContainer(context, placementId, videoUrl, ad, amountUrl, adType, loadType, orientationFrom,
                showType, -1, time1, recoverAdList);
    }

    /**
     * Same extras as startVideoContainer, but targets the IVE portrait or landscape container
     * chosen by the offer's orientation type.
     */
    public static void startIveContainer(Context context, String placementId, String videoUrl, Offer ad,
                                         String amountUrl, int adType, int loadType, int orientationFrom,
                                         int showType, int videoType, long time1, ArrayList<AdOffer> recoverAdList) {
        int orientation = ad.getOriType();
        WebViewContainerActivity.currentOffer = ad;
        WebViewContainerActivity.recoverList = recoverAdList;
        Intent intent = new Intent(context, orientation == 1 ? IVEContainerPortActivity.class : IVEContainerLandActivity.class);
        String campaignid = ad.getCampaignid();
        String offerid = ad.getOfferid();
        String newSessionId = ad.getNewSessionId();
        String req_id = ad.getReq_id();
        String adCurrencyAmount = ad.getAdCurrencyAmount();
        String adCurrencyUnit = ad.getAdCurrencyUnit();
        String wallCover = ad.getWallCover();
        String wallIcon = ad.getWallIcon();
        String wallDownloads = ad.getWallDownloads();
        String adPkg = ad.getAdPkg();
        String adClickUrl = ad.getAdClickUrl();
        String appstore_url = ad.getAppstore_url();
        String adImpressionUrl = ad.getAdImpressionUrl();
        boolean isIveOffer = ad.getOfferType() == 1;
        boolean isIveRewardedByLastState = ad.isIveIsRewardedByLastState();
        String wallTitle = ad.getWallTitle();
        String endcardDes = ad.getEndcardDes();
        int paidCountTime = ad.getPaidCountTime();
        String wallRate = ad.getWallRate();
        float gameScore = 4.0f;
        float gameScoreTemp = 4.0f;
        try {
            if (!TextUtils.isEmpty(wallRate)) {
                gameScore = Float.parseFloat(wallRate);
            }
            // Same score snapping as the video launcher.
            if ((gameScore >= 4.5 && gameScore <= 5.0f) || gameScore >= 5.0f) {
                gameScoreTemp = 5.0f;
            } else if (gameScore >= 4.0f && gameScore <= 4.5) {
                gameScoreTemp = 4.5f;
            } else {
                gameScoreTemp = 4.0f;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String endcardurl = ad.getEndcardUrl();
        final String endcardid = ad.getEndcardId();
        final String endcardmd5 = ad.getEndcardMd5();
        final String key_enddownbtntext = ad.getEndDownBtnText();
        final String key_enddownbtnbgcolor = ad.getEndDownBtnBgColor();
        final String key_endshoppic = ad.getEndShopPic();
        final String key_enddownbtntextcolor = ad.getEndDownBtnTextColor();
        final String key_enddownbtnedgecolor = ad.getEndDownBtnEdgeColor();
        int if_show_endcard = ad.getIf_show_endcard();
        intent.putExtra("key_enddownbtntext", key_enddownbtntext);
        intent.putExtra("key_enddownbtnbgcolor", key_enddownbtnbgcolor);
        intent.putExtra("key_endshoppic", key_endshoppic);
        intent.putExtra("key_enddownbtntextcolor", key_enddownbtntextcolor);
        intent.putExtra("key_enddownbtnedgecolor", key_enddownbtnedgecolor);
        intent.putExtra("key_endcardurl", endcardurl);
        intent.putExtra("key_endcardid", endcardid);
        intent.putExtra("key_endcardmd5", endcardmd5);
        intent.putExtra("campaignid", campaignid);
        intent.putExtra("offerid", offerid);
        intent.putExtra("sessionid", newSessionId);
        intent.putExtra("old_sessionid", req_id);
        intent.putExtra("isIveOffer", isIveOffer);
        intent.putExtra("isIveOfferRewardedByLastState", isIveRewardedByLastState);
        intent.putExtra("placementId", placementId);
        intent.putExtra("clickUrl", adClickUrl);
        intent.putExtra("appstore_url", appstore_url);
        intent.putExtra("impressionUrl", adImpressionUrl);
        intent.putExtra("videoUrl", videoUrl);
        intent.putExtra("orientation", orientation);
        intent.putExtra("orientationFrom", orientationFrom);
        intent.putExtra("amount", adCurrencyAmount);
        intent.putExtra("amountUrl", amountUrl);
        intent.putExtra("unit", adCurrencyUnit);
        intent.putExtra("iconUrl", wallIcon);
        intent.putExtra("coverUrl", wallCover);
        intent.putExtra("gameName", wallTitle);
        intent.putExtra("gameInfo", endcardDes);
        intent.putExtra("gameScore", gameScoreTemp);
        intent.putExtra("wallDownloads", wallDownloads);
        intent.putExtra("pkgName", adPkg);
        intent.putExtra("paidCountTime", paidCountTime);
        intent.putExtra("showType", showType);
        intent.putExtra("if_show_endcard", if_show_endcard);
        intent.putExtra("video_type", videoType);
        intent.putExtra("clickTime", time1);
        int transType = 0;
        String transBgColor = "#FFCD00";
        String transProgColor = "#FA0460";
        String loadTextColor = "#FFFFFF";
        String loadFrameColor = "#FFFFFF";

        if (AdSdkController.getInstance().isConfigReady()) {
            transType = AdSdkController.getInstance().getSdkConfig().getSettings().getTransType();
            transBgColor = AdSdkController.getInstance().getSdkConfig().getSettings().getTransBgColor();
            transProgColor = AdSdkController.getInstance().getSdkConfig().getSettings().getTransProgColor();
            loadTextColor = AdSdkController.getInstance().getSdkConfig().getSettings().getLoadTextColor();
            loadFrameColor = AdSdkController.getInstance().getSdkConfig().getSettings().getLoadFrameColor();
        }
        int transBgColorValue = Color.parseColor(transBgColor);
        int transProgColorValue = Color.parseColor(transProgColor);
        int loadTextColorValue = Color.parseColor(loadTextColor);
        int loadFrameColorValue = Color.parseColor(loadFrameColor);
        intent.putExtra("transType", transType);
        intent.putExtra("transBgColor", transBgColorValue);
        intent.putExtra("transProgColor", transProgColorValue);
        intent.putExtra("load_text_color_value", loadTextColorValue);
        intent.putExtra("load_frame_color_value", loadFrameColorValue);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Shows the ad badge and hides the close view. It reveals the close view after the placement's
     * close delay for type-4 offers or pid type "6" (0 s without a placement), after the
     * configured close-button delay (default 1 s) for recover-list type 2, and immediately
     * otherwise.
     */
    public void showRewardedFrame() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adProtoView.setVisibility(View.VISIBLE);
                countDownView.setVisibility(View.INVISIBLE);
                AdPlacement adPlacement = AdSdkController.getInstance().findValidPlacement(placementId);
                if ((currentOffer != null && currentOffer.getOfferType() == 4) || (adPlacement != null && TextUtils.equals(adPlacement.getPidType(), "6"))) {
                    int cachedPriority = 0;
                    if (adPlacement != null) {
                        cachedPriority = adPlacement.getCloseDelayTime();
                    }
                    Timer timer = new Timer();
                    final TimerTask task = new TimerTask() {
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (countDownView != null) {
                                        countDownView.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                            this.cancel();
                        }
                    };
                    timer.schedule(task, cachedPriority * 1000);
                } else if (currentOffer != null && currentOffer.getReCoverListType() == 2) {
                    int btnShowDelay = 1;
                    if (AdSdkController.getInstance().isConfigReady()) {
                        btnShowDelay = AdSdkController.getInstance().getSdkConfig().getSettings().getCloseButtonDelay();
                    }
                    Timer timer = new Timer();
                    final TimerTask task = new TimerTask() {
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (countDownView != null) {
                                        countDownView.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                            this.cancel();
                        }
                    };
                    timer.schedule(task, btnShowDelay * 1000);
                } else {
                    countDownView.setVisibility(View.VISIBLE);
                }
                int finalReportState = videoUrl.startsWith("file:///", 0) ? 0 : 1;
                // Marks the start of the endcard phase; reportCloseEvent reports it relative to
                // createTime.
                endcardStartTime = System.currentTimeMillis();
            }
        });

    }
}
