/*
 * Runs one interactive trial-play ad from start to close. The static launch method fills shared
 * static state (callback, offer, recommendation list, showType) and starts a portrait or landscape
 * subclass with every setting as Intent extras. onCreate reads those extras and then either adopts
 * a WebView preloaded in WebViewPool or sets up the layout's own. The HTML5 page is driven through
 * javascript: URLs in a fixed order: page load, initWebSdk, onInitCalled, startWebSdk. Two
 * countdowns decide reward and close, and each exit reports a PlacementConfig built from the flags
 * gathered on the way.
 */
package com.fennora.websdk.activity;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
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
import com.fennora.sdk.loader.ImageLoadTask;
import com.fennora.sdk.offer.AdOffer;
import com.fennora.sdk.offer.Offer;
import com.fennora.sdk.events.DataBaseStorage;
import com.fennora.sdk.events.ErrorData;
import com.fennora.sdk.model.AdPlacement;
import com.fennora.sdk.model.CacheEndcardBean;
import com.fennora.sdk.model.CacheLeadContentBean;
import com.fennora.sdk.model.CacheRecord;
import com.fennora.sdk.model.LoadingVideo;
import com.fennora.sdk.model.Margins;
import com.fennora.sdk.model.OfferInfo;
import com.fennora.sdk.model.PlacementConfig;
import com.fennora.sdk.sen.CircleImageView;
import com.fennora.sdk.sen.WebViewContainerActivity;
import com.fennora.sdk.sen.WebJsBridge;
import com.fennora.sdk.sen.OfferManager;
import com.fennora.sdk.sen.ImpressionDataBuilder;
import com.fennora.sdk.sen.DialogHelper;
import com.fennora.sdk.sen.AdSdkController;
import com.fennora.sdk.sen.jsinterface.WebviewJsBridge;
import com.fennora.sdk.sen.videob.config.PlayerConfig;
import com.fennora.sdk.sen.videob.player.VideoPlayer;
import com.fennora.sdk.sen.view.WebViewPool;
import com.fennora.sdk.sen.view.savescene.SaveSceneAdapter;
import com.fennora.sdk.sen.view.savescene.SaveSceneBannerView;
import com.fennora.sdk.executor.TaskExecutor;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.sdk.utils.AppStateUtils;
import com.fennora.sdk.utils.DeviceInfo;
import com.fennora.sdk.utils.DimenUtils;
import com.fennora.sdk.utils.EventTracker;
import com.fennora.sdk.utils.FileChecker;
import com.fennora.sdk.utils.FileUtils;
import com.fennora.sdk.utils.SignalUtils;
import com.fennora.websdk.H5Setup;
import com.fennora.websdk.IgeJsInterface;
import com.fennora.websdk.PrefsUtils;
import com.fennora.websdk.WebConstants;
import com.fennora.websdk.callback.AdCallback;
import com.fennora.websdk.storage.StorageUtils;
import com.fennora.websdk.view.AdProtoView;
import com.fennora.websdk.view.CountDownView;
import com.fennora.websdk.view.IGECountDownView;
import com.fennora.websdk.view.TipView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are filled once in onCreate from Intent extras and then read by click handlers,
 * timers, media listeners and the public methods that other objects call on this activity. Timer
 * threads and callbacks must reach views through runOnUiThread, which is why almost every method
 * that touches a view or a WebView wraps its work that way.
 */
public class WebviewActivity extends BaseActivity {

    private final String logTag = "WebviewActivity";
    WebView   playWebView;
    WebView   endCardWebView;
    WebView   recoverWebView;
    VideoView maskVideoView;
    LinearLayout bannerWrapper;

    /**
     * Starting value only: initPlayWebView overwrites this static with the index.html under the
     * "h5" storage folder before loading it, so every later instance sees that path rather than
     * the asset URL.
     */
    private static String indexUrl = "file:///android_asset/index.html";
    private boolean videoPaused = false;
    private boolean rewarded    = false;
    /**
     * Created by initPlayWebView for the layout's own WebView, or fetched from WebViewPool for a
     * preloaded one; it stays null until one of those runs, so every caller checks it first.
     */
    private IgeJsInterface jsBridge;

    private String pkgName = "";

    /**
     * Compared against SCREEN_ORIENTATION_PORTRAIT to pick backgrounds, margins and the scene
     * codes; any value that is not portrait is treated as landscape in those checks.
     */
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    /**
     * Only forwarded to WebViewContainerActivity when play is handed to the online container.
     */
    private int orientationFrom = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    private String channel           = "";
    private String instantDuration   = "";
    /**
     * Static, so it is shared by every instance; launch sets it before the activity starts and
     * notifyAdClose and the JavaScript bridge read it.
     */
    private static AdCallback sdkCallback;
    /**
     * Set on the first onPageFinished so initWebSdk runs once per page, even if the WebView
     * reports the page finished again.
     */
    boolean                    h5Loaded  = false;
    /**
     * Read by nothing in this class; kept beside h5Loaded as page-load state.
     */
    boolean                    h5Requested = false;
    /**
     * Guards initEndCardPage so the end-card page gets its init call once.
     */
    boolean                    endCardLoaded  = false;
    /**
     * 玩赚页面倒计时
     */
    AdProtoView privacyView;
    CountDownView rightCountDown;
    IGECountDownView centerCountDown;

    //EndCard
    private View      endCardContainer;
    private View      starContainer;
    private ImageView coverImage;
    private ImageView iconImage;
    private TextView  titleText;
    private TextView  scoreText;
    private Button    downloadButton;
    private ImageView star0;
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;

    private String gameName   = "";
    private String gameInfo   = "";
    private String gameScore  = "";
    private float  starScore  = 0;
    private String iconUrl    = "";
    private String coverUrl   = "";
    /**
     * 3 selects the looping transition video in onCreate when that file exists; 0 and 1 (or a
     * missing file) use the coloured progress mask instead.
     */
    protected int    transType = 0;
    protected String wallDownloads = "";
    private String clickUrl           = "";
    private String appStoreUrl        = "";
    private String placementId        = "";
    private String gameDownStr        = "Download";
    /**
     * Seconds of play after which the reward countdown finishes; rightCountDown is given
     * paidCountTime * 1000 ms.
     */
    private int    paidCountTime      = 60;
    /**
     * Total seconds of the center countdown; overwritten when the "instantduration" extra holds an
     * integer string, and a non-numeric string makes Integer.parseInt throw in onCreate.
     */
    private int    instantSeconds     = 180;
    private String endBtnText       = "";
    private String endBtnBgColor    = "";
    private String endBtnTextColor  = "";
    private String endBtnEdgeColor  = "";
    private String endShopPic       = "";
    private String endCardUrl       = "";
    private String endCardId        = "";
    private String endCardMd5       = "";
    private String igeAddParams     = "";
    private String onlineUrl        = "";
    private String amountIcon       = "";
    private int    pointX           = 0;
    private int    pointY           = 0;
    private String gaid             = "";
    private String webviewVersion   = "";
    private String userAgent        = "";
    /**
     * Progress fractions (0..1) from the SDK settings, sorted ascending in onCreate; the reward
     * countdown's onTick consumes them from the front, one report per node.
     */
    private ArrayList<Double> progressNodes = new ArrayList<>();

    /**
     * Weak self-reference used by the progress reports in the countdown callbacks instead of a
     * strong capture of the activity.
     */
    private WeakReference<WebviewActivity> selfRef;

    @Nullable
    private static Offer offerBean;
    private String campaignId;
    private String offerId;
    public String sessionId;
    private String oldSessionId;
    private String amount;
    private String unit;
    private String amountUrl;
    private String privacyUrl;

    /**
     * True once the reward countdown finishes or the local end card is found; decides whether the
     * close button finishes the ad or opens the return dialog.
     */
    private        boolean rewardGranted    = false;
    /**
     * Set by onTrailEnded when the page ends play before the reward; it makes endPlay and the
     * countdown's onFinish do nothing and freezes getPlayTime at endedPlayTime.
     */
    private        boolean forceEnded    = false;
    /**
     * Set by onTrailEnd when a local end-card HTML file exists; the close button then takes the
     * end-card branch.
     */
    private        boolean endCardReady   = false;
    View    loadingMask;
    View    gameLoadingMask;
    View    iconLayout;
    View    videoMask;
    LinearLayout videoLayout;
    CircleImageView gameIcon;
    CircleImageView loadingIcon;
    ProgressBar     loadingBar;
    /**
     * Drives the fake loading progress in startLoadingProgress; it cancels itself at 91 percent.
     */
    Timer progressTimer;
    /**
     * Set in onLeadVideoEnd; until then resumePlay unmutes the page and seekMaskVideo may rewind
     * the lead video.
     */
    public boolean leadVideoFinished    = false;
    /**
     * connectSucceeded, connectFailed and disconnected, with the two info strings below, buffer
     * the page's connection outcome while the lead video plays; progressRunnable forwards
     * whichever is set to jsBridge when the video ends.
     */
    public boolean connectSucceeded = false;
    public boolean connectFailed    = false;
    public boolean disconnected  = false;
    public String  connectFailInfo = "";
    public String  disconnectInfo = "";
    /**
     * Static default of 15 seconds, overwritten from the SDK's IGE timeout whenever config is
     * ready; used both for the no-ad timer and the "timeout" sent to the page.
     */
    protected static int     countdownSeconds = 15;
    /**
     * Created once by startNoAdTimer; any path that shows or leaves the play page cancels it so
     * its onFinish cannot stop a running trail.
     */
    private        CountDownTimer noAdTimer     = null;

    /**
     * Becomes true only in onTrailEnd; until then Back is swallowed and onTrailEnd's body can run.
     */
    private boolean playFinished = false;
    ImageLoadTask coverTask = null;
    ImageLoadTask iconTask = null;

    protected String coverPath = "";
    protected String iconPath = "";
    private long countDownStartTime = 0;
    private long loadStartTime = 0;
    private long connectedTime = 0;

    /**
     * Filled by showUrlCallback with the first resolved jump URL of this show and passed to every
     * offer click.
     */
    private String finalJumpUrl = "";

    /**
     * Besides returning the URL, each call records it under the current offer id in the static
     * offerJumpUrls map, so callers that only want the value still update that map.
     */
    public String getFinalJumpUrl() {
        if (offerBean != null) {
            offerJumpUrls.put(offerBean.getOfferid(), finalJumpUrl);
        }
        return finalJumpUrl;
    }

    /**
     * Static: showType is written only by launch and so keeps the last launched value; videoType
     * is overwritten by each onCreate from "video_type".
     */
    private static int showType;
    private static int videoType;

    /**
     * Milliseconds between the click time passed in and DeviceInfo's last ping time; reported as
     * elapsed time in buildOfferInfo.
     */
    private long clickDelay = 0;
    private long clickTime = 0;

    /* 是否跳出 */
    private boolean skipEnabled = false;

    public boolean isSkipEnabled() {
        return skipEnabled;
    }

    public void setSkipEnabled(boolean skipEnabled) {
        this.skipEnabled = skipEnabled;
    }

    //是否为直接返回
    private boolean directReturn =false;
    /**
     * Bridge for the HTML end card, created when showEndCard preloads that page;
     * reportEndCardClose updates it when set.
     */
    private WebJsBridge endCardJs;

    /**
     * payloadObject and payloadJson come from the offer and are passed unchanged to every
     * handleOfferClick and to the end-card bridge.
     */
    protected Object payloadObject;
    protected String payloadJson = "";

    private TextView loadingText;
    private LinearLayout loadingLayout;

    private CountDownView recoverCountDown;
    /**
     * Set when the recover countdown (averagePlayTime seconds) finishes; showEndCard then delays
     * the recommendation list instead of showing it at once.
     */
    private boolean recoverTimeUp = false;
    private SaveSceneBannerView bannerView;
    private Timer recoverTimer;
    //玩赚结束后，过了多少秒展示横幅推荐
    private int averagePlayTime = 30;
    VideoView loadingVideoView;
    /**
     * Tells reportEndCardClose that the native end card, not the HTML one, was shown; both skip
     * codes are then reported as "2".
     */
    private boolean nativeEndCardShown = false;

    /**
     * Set only by the reward countdown's onFinish; together with disconnected it decides the
     * reward passed on the end-card close.
     */
    private boolean rewardCountdownDone = false;
    private TipView tipView;
    private RelativeLayout webViewLayout;
    private ImageView tipCloseView;

    private RelativeLayout igeContainer;
    private LinearLayout addViewLayout;
    public TelephonyManager telephonyManager;
    public PhoneSignalListener signalListener;
    /**
     * 0 means no lead video; 1 and 2 play one before the page. Flag 1 also starts the reward
     * countdown with the video and subtracts its time from play time, flag 2 keeps the close
     * button hidden. onCreate drops it to 0 when the video's MD5 check fails.
     */
    public int leadVideoFlag;

    String leadVideoPath;
    String eventType;
    /**
     * Static recommendation offers set by launch and shared with the dialogs, the banner adapter
     * and the online container.
     */
    protected static ArrayList<AdOffer> recoverOffers;


    /**
     * 0 while nothing is shown; portrait shows use even codes and landscape odd ones: no-ad dialog
     * 2/1, return dialog 4/3, immediate recommendation list 6/5, delayed list 8/7. It feeds
     * buildPlacementConfig and the session id.
     */
    private int scene = 0;

    /**
     * "1" after a preload interrupt, "2" after an error, "3" after a disconnect, null otherwise;
     * buildPlacementConfig maps it to a reward state.
     */
    private String loadResult;
    /**
     * Written by dialog banner callbacks and showEndCard; buildPlacementConfig reports reason 3
     * when it is true and scene is 0.
     */
    private boolean recoverListHidden;
    private AdSdkController.ShowUrlCallback showUrlCallback;
    long preloadStartTime;
    private int transBgColor;
    private int transProgColor;
    private int loadTextColor;
    private int loadFrameColor;

    /**
     * Result of the lead video's MD5 check; reported as lead-video roll flag "0" when valid and
     * "-1" otherwise.
     */
    public boolean leadVideoValid;

    /**
     * Reads every extra first, since both branches below depend on them, then splits on whether
     * WebViewPool holds a preloaded WebView. Without one, only the basic views are wired and
     * checkOnlinePlay decides at once between the online container and the end flow; with one, the
     * full play screen, lead video or loading mask, countdown handlers and click tracking are set
     * up. Both branches end by registering the signal listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //FLAG_HARDWARE_ACCELERATED
        getWindow().addFlags(0x01000000);

        // Overwrites the static offer that launch stored with the copy carried in the Intent, so
        // later code reads the extra's object.
        offerBean = (Offer) getIntent().getSerializableExtra("offerBean");
        leadVideoFinished = false;
        if(offerBean != null) {
            leadVideoFlag = offerBean.getIge_leadvideo_flag();
        }
        pkgName = getIntent().getStringExtra("pkgName");
        orientation = getIntent().getIntExtra("orientation", 0);
        orientationFrom =  getIntent().getIntExtra("orientationFrom", 0);
        channel = getIntent().getStringExtra("channel");

        gameName = getIntent().getStringExtra("gameName");
        gameInfo = getIntent().getStringExtra("gameInfo");
        gameScore = getIntent().getStringExtra("gameScore");
        iconUrl = getIntent().getStringExtra("iconUrl");
        coverUrl = getIntent().getStringExtra("coverUrl");
        transType = getIntent().getIntExtra("transType",0);
        wallDownloads = getIntent().getStringExtra("wallDownloads");
        clickUrl = getIntent().getStringExtra("clickUrl");
        appStoreUrl = getIntent().getStringExtra("appstore_url");
        placementId = getIntent().getStringExtra("placementId");
        gameDownStr = getIntent().getStringExtra("gameDownStr");
        paidCountTime = getIntent().getIntExtra("paidCountTime", 60);
        endBtnText = getIntent().getStringExtra("key_enddownbtntext");
        endBtnBgColor = getIntent().getStringExtra("key_enddownbtnbgcolor");
        endShopPic = getIntent().getStringExtra("key_endshoppic");
        endBtnTextColor = getIntent().getStringExtra("key_enddownbtntextcolor");
        endBtnEdgeColor = getIntent().getStringExtra("key_enddownbtnedgecolor");
        endCardUrl = getIntent().getStringExtra("key_endcardurl");
        endCardId = getIntent().getStringExtra("key_endcardid");
        endCardMd5 = getIntent().getStringExtra("key_endcardmd5");
        igeAddParams = getIntent().getStringExtra("ige_add_params");
        onlineUrl = getIntent().getStringExtra("onlineUrl");
        amountIcon = getIntent().getStringExtra("amountIcon");
        pointX = getIntent().getIntExtra("pointx", 0);
        pointY = getIntent().getIntExtra("pointy", 0);
        videoType = getIntent().getIntExtra("video_type", 1);
        campaignId = getIntent().getStringExtra("campaignid");
        offerId = getIntent().getStringExtra("offerid");
        sessionId = getIntent().getStringExtra("sessionid");

        /**
         * 当前会话Id为空时使用传入的会话Id
         */
        if (TextUtils.isEmpty(AdSdkController.getInstance().sessionId) && !TextUtils.isEmpty(sessionId)){
            // Only fills the controller's session id when it is empty, so an id already set for a
            // running show is kept.
            AdSdkController.getInstance().sessionId = sessionId;
        }

        oldSessionId = getIntent().getStringExtra("old_sessionid");
        amount = getIntent().getStringExtra("amount");
        unit = getIntent().getStringExtra("unit");
        amountUrl = getIntent().getStringExtra("amountUrl");
        privacyUrl = getIntent().getStringExtra("privacyUrl");

        instantDuration = getIntent().getStringExtra("instantduration");
        // An empty or missing extra keeps the default of 180 seconds.
        if (!TextUtils.isEmpty(instantDuration)) {
            instantSeconds = Integer.parseInt(instantDuration);
        }
        gaid = getIntent().getStringExtra("gaid");
        webviewVersion = getIntent().getStringExtra("webviewVersion");
        userAgent = getIntent().getStringExtra("userAgent");
        clickTime = getIntent().getLongExtra("clickTime",0);

        // Created before any callback below can run, because the progress reporting uses it.
        selfRef = new WeakReference<>(this);

        // The show id is computed once here and reused as eventType in dialog and end-card
        // reports.
        eventType = ImpressionDataBuilder.getShowUuid(this, showType, placementId);
        if(offerBean != null) {
            ImpressionDataBuilder.setPrefInt(this, "leadvideo_flag", offerBean.getIge_leadvideo_flag());
        }
        // Marks this show as not preloaded; the error reports read this preference back as preload
        // status.
        ImpressionDataBuilder.setPrefBoolean(this, "isPreLoad",  false);
        // This branch runs when no WebView was preloaded; it never loads the page here and ends in
        // checkOnlinePlay.
        if (WebViewPool.getPreloadedWebView() == null) {
            setRequestedOrientation(orientation);
            try {
                // Orientation is requested before the layout is inflated so the matching layout
                // resources are used.
                setContentView(R.layout.layout_play);

            } catch (Exception e) {
                e.printStackTrace();
            }

            privacyView = (AdProtoView) findViewById(R.id.ige_topLeft);
            privacyView.setPrivacyUrl(privacyUrl, orientation);

            rightCountDown = (CountDownView) findViewById(R.id.ige_topRight);
            centerCountDown = (IGECountDownView) findViewById(R.id.ige_topCenter);
            recoverWebView = (WebView) findViewById(R.id.recoverWebView);
            endCardWebView = (WebView) findViewById(R.id.wv_endcard);
            webViewLayout = findViewById(R.id.RelativeLayout_webView);
            tipView = (TipView) findViewById(R.id.tip_view);
            tipCloseView = (ImageView) findViewById(R.id.tip_view_close);
            bannerView = (SaveSceneBannerView) findViewById(R.id.bannerView);
            bannerWrapper = (LinearLayout) findViewById(R.id.ll_bannerViewWrapper);

            // Portrait gets the vertical recommendation-list background, any other orientation the
            // horizontal one.
            if (bannerWrapper != null && orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                bannerWrapper.setBackgroundResource(R.mipmap.san_icon_recover_list_bg_vertical);
            } else if (bannerWrapper != null) {
                bannerWrapper.setBackgroundResource(R.mipmap.san_icon_recover_list_bg_horizontal);
            }

            igeContainer = (RelativeLayout) findViewById(R.id.rl_ige_container);
            addViewLayout = (LinearLayout) findViewById(R.id.ll_addView);


            playWebView = (WebView) findViewById(R.id.wv_play);
            videoLayout = (LinearLayout) findViewById(R.id.sdk_layout_video);
            loadingMask = findViewById(R.id.mask);
            gameLoadingMask = findViewById(R.id.game_loading_mask);

            // Both masks start hidden in this branch because no page load is shown here.
            loadingMask.setVisibility(View.GONE);
            gameLoadingMask.setVisibility(View.GONE);

            adjustLayoutMargins(orientation);
            downloadCoverImages();


            // In this branch the close button acts only after onTrailEnd found a local end card
            // (endCardReady) and showEndCard allowed closing (canClose); every other tap is
            // ignored.
            rightCountDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recoverCountDown != null) {
                        recoverCountDown.pause();
                    }
                    if (endCardReady) {
                        webViewLayout.setVisibility(View.GONE);
                        if (canClose) {
                            // The reward passed with the close needs both a page disconnect and a
                            // finished reward countdown.
                            if (disconnected && rewardCountdownDone) {
                                rewardGranted = true;
                            } else {
                                rewardGranted = false;
                            }
                            reportEndCardClose();
                            PlacementConfig placementConfig = buildPlacementConfig();
                            if (rightCountDown != null) {
                                rightCountDown.getCurrentCostValue();
                            }
                            // finish runs before the close event and endPlay, so those reports run
                            // while the activity is already finishing; stopTrail inside endPlay
                            // then re-checks isFinishing.
                            finish();
                            AdSdkController.getInstance().onAdClosedEvent(placementId, campaignId, offerId, amount, sessionId, oldSessionId, "3", rewardGranted, playFinished,
                                    true, showType, videoType, null, expData, offerBean, placementConfig);
                            endPlay(false);
                            refreshOfferCache();
                            overridePendingTransition(0, 0);
                            ImpressionDataBuilder.resetCounter();
                        }
                    }
                }
            });


            initEndCardViews();
            // Either hands play to the online container and finishes, or goes straight to
            // onTrailEnd.
            checkOnlinePlay();
        } else {

            if (WebViewPool.getPreloadedWebView() != null) {
                // Click and appearance are timestamped now because the preloaded view skips the
                // creation step the other path records.
                WebViewPool.timeline.setClick_offer(System.currentTimeMillis());
                WebViewPool.timeline.setView_appear(System.currentTimeMillis());
                playWebView = WebViewPool.getPreloadedWebView();
                jsBridge = WebViewPool.getJsInterface(playWebView);
                if (jsBridge != null) {
                    // The pooled bridge was made for another activity, so it is pointed at this
                    // one and at the current callback before any JavaScript runs.
                    jsBridge.setActivity(this);
                    jsBridge.setCallback(sdkCallback);
                }
                initWebSdk();
                // The preloaded page already loaded, so the SDK init is sent at once, followed by
                // the page's goPage call.
                playWebView.loadUrl("javascript:senSDK.goPage()");
            }

            setRequestedOrientation(orientation);
            try {
                setContentView(R.layout.layout_play);

            } catch (Exception e) {
            }

            recoverWebView = findViewById(R.id.recoverWebView);
            // The recover WebView is set up right after inflation so its lead content can load
            // while the play page starts.
            initRecoverWebView(recoverWebView);
            endCardWebView = findViewById(R.id.wv_endcard);
            webViewLayout = findViewById(R.id.RelativeLayout_webView);
            tipView = findViewById(R.id.tip_view);
            tipCloseView = findViewById(R.id.tip_view_close);
            bannerView = findViewById(R.id.bannerView);

            bannerWrapper = (LinearLayout) findViewById(R.id.ll_bannerViewWrapper);

            if (bannerWrapper != null && orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                bannerWrapper.setBackgroundResource(R.mipmap.san_icon_recover_list_bg_vertical);
            } else if (bannerWrapper != null) {
                bannerWrapper.setBackgroundResource(R.mipmap.san_icon_recover_list_bg_horizontal);
            }

            tipCloseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (offerBean != null) {
                        EventTracker.getInstance(WebviewActivity.this).reportTipClose(placementId, offerId, "3", offerBean.getCreativeid(), videoType);
                    }
                }
            });
            // Flag 1 checks the MD5 without a null check on offerBean; flag 2 requires an offer. A
            // failed check drops to 0, which disables all lead-video handling below.
            if ((leadVideoFlag == 1) || (leadVideoFlag == 2 && offerBean != null)) {
                leadVideoPath = OfferManager.getLocalFilePath(this, offerBean, 5);
                leadVideoValid = FileChecker.verifyMd5(leadVideoPath, offerBean.getIge_leadvideo_md5());
                if (!leadVideoValid) {
                    leadVideoFlag = 0;
                }
            }
            igeContainer = (RelativeLayout) findViewById(R.id.rl_ige_container);
            addViewLayout = findViewById(R.id.ll_addView);

            // Started before the page is attached so a page that never reports back still ends the
            // trail after countdownSeconds.
            startNoAdTimer();

            if (WebViewPool.getPreloadedWebView() != null) {
                playWebView = WebViewPool.getPreloadedWebView();
                // The layout's own play WebView is hidden because the pooled one is placed into
                // addViewLayout instead.
                findViewById(R.id.wv_play).setVisibility(View.GONE);
                // The pool records timings per slot; the slot this view came from decides which
                // pair is copied into the generic H5 load timings.
                if (WebViewPool.getPreloadedWebView().getId() == R.id.webview_1) {
                    WebViewPool.timeline.setLoad_h5_begin(WebViewPool.timeline.getLoad_h51_begin());
                    WebViewPool.timeline.setLoad_h5_end(WebViewPool.timeline.getLoad_h51_end());
                } else if (WebViewPool.getPreloadedWebView().getId() == R.id.webview_2) {
                    WebViewPool.timeline.setLoad_h5_begin(WebViewPool.timeline.getLoad_h52_begin());
                    WebViewPool.timeline.setLoad_h5_end(WebViewPool.timeline.getLoad_h52_end());
                }
                // While a lead video plays over it, the page is kept laid out but invisible so it
                // can keep loading.
                if ((leadVideoFlag == 1) || (leadVideoFlag == 2)) {
                    playWebView.setVisibility(View.INVISIBLE);
                } else {
                    playWebView.setVisibility(View.VISIBLE);
                }
                addViewLayout.removeAllViews();
                // The pooled WebView is added only if it has no parent, since adding a view that
                // already has one throws IllegalStateException.
                if (playWebView.getParent() == null) {
                    addViewLayout.addView(playWebView);
                }

            } else {
                // Without a pooled view, the layout's WebView is configured here and loads the
                // page itself.
                WebViewPool.timeline.setCreate_webview(System.currentTimeMillis());
                playWebView = findViewById(R.id.wv_play);
                if ((leadVideoFlag == 1) || (leadVideoFlag == 2)) {
                    playWebView.setVisibility(View.INVISIBLE);
                } else {
                    playWebView.setVisibility(View.VISIBLE);
                }
                initPlayWebView();
            }

            if (offerBean != null) {
                payloadObject = offerBean.getAbClickUrl();
                payloadJson = offerBean.getAbClickTaskJson();
                // averagePlayTime, default 30 seconds, becomes the length of the recover
                // countdown.
                averagePlayTime = offerBean.getAverage_playtime();
            }
            downloadCoverImages();
            privacyView = (AdProtoView) findViewById(R.id.ige_topLeft);
            privacyView.setPrivacyUrl(privacyUrl, orientation);

            rightCountDown = (CountDownView) findViewById(R.id.ige_topRight);
            centerCountDown = (IGECountDownView) findViewById(R.id.ige_topCenter);
            centerCountDown.setOnDownloadClickListener(new IGECountDownView.OnDownloadClickListener() {
                @Override
                public void onClickDownload(View view) {
                    // The center countdown's download button sends an offer click with click type
                    // "2".
                    if (offerBean != null) {
                        AdSdkController.getInstance().handleOfferClick("", placementId, campaignId, offerId, clickUrl, appStoreUrl,
                                videoType, "2", getFinalJumpUrl(),"3",true, showType, sessionId, oldSessionId, isRewarded(),payloadObject, payloadJson, getPlayTime()+"", buildPlacementConfig(),offerBean);
                    }
                }
            });
            // Nodes are copied and sorted so onTick can always compare against the smallest
            // remaining fraction first.
            if (AdSdkController.getInstance().isConfigReady() && AdSdkController.getInstance().getSdkConfig().getSettings().getProgressNodes() != null) {
                progressNodes.addAll(AdSdkController.getInstance().getSdkConfig().getSettings().getProgressNodes());
                Collections.sort(progressNodes);
            }

            // Main close handler for the play screen. Depending on end-card state, reward state
            // and showType it either closes and reports, sends trailEnd to the page, grants and
            // ends play, closes directly, or pauses play and shows the return dialog.
            rightCountDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks the page for its experiment data first so setExpData can fill expData
                    // before later reports.
                    requestIgeExp();
                    if (recoverCountDown != null) {
                        recoverCountDown.pause();
                    }
                    // Close from a ready end card: same steps as the first branch's handler.
                    if (endCardReady) {
                        webViewLayout.setVisibility(View.GONE);
                        if (canClose) {
                            if (disconnected && rewardCountdownDone) {
                                rewardGranted = true;
                            } else {
                                rewardGranted = false;
                            }
                            reportEndCardClose();
                            PlacementConfig placementConfig = buildPlacementConfig();
                            if (rightCountDown != null) {
                                rightCountDown.getCurrentCostValue();
                            }
                            finish();
                            AdSdkController.getInstance().onAdClosedEvent(placementId, campaignId, offerId, amount, sessionId,oldSessionId, "3", rewardGranted, playFinished,
                                    true, showType, videoType, null, expData, offerBean, placementConfig);
                            endPlay(false);
                            refreshOfferCache();
                            overridePendingTransition(0, 0);
                            ImpressionDataBuilder.resetCounter();
                        }
                    } else {
                        // Reward granted or play forced to end: close when allowed; otherwise
                        // remember a direct return and tell the page to end its trail.
                        if (rewardGranted || forceEnded) {
                            webViewLayout.setVisibility(View.GONE);
                            if (canClose) {
                                reportEndCardClose();
                                PlacementConfig placementConfig = buildPlacementConfig();
                                // After a forced end the countdown is cancelled, so the play time
                                // frozen in onTrailEnded is used instead.
                                if (forceEnded) {
                                    int currentCost = endedPlayTime;
                                    placementConfig.setPlayTime(currentCost + "");
                                } else {
                                    if (rightCountDown != null) {
                                        rightCountDown.getCurrentCostValue();
                                    }
                                }
                                finish();
                                EventTracker.getInstance(WebviewActivity.this).reportRewardClose(placementId, ImpressionDataBuilder.getShowUuid(WebviewActivity.this, showType, placementId), offerId, "3", amount, sessionId, videoType);
                                AdSdkController.getInstance().onAdClosedEvent(placementId, campaignId, offerId, amount, sessionId, oldSessionId, "3", rewardGranted, playFinished, true, showType, videoType, null, expData, offerBean, placementConfig);
                                endPlay(false);
                                refreshOfferCache();
                                overridePendingTransition(0, 0);
                                ImpressionDataBuilder.resetCounter();
                            } else {
                                // Marks the tap as a direct return; reportEndCardClose then sends
                                // 0 and disables the end card's image.
                                directReturn = true;
                                AdSdkController.getInstance().notifyPlacementClose(placementId);
                                if(rightCountDown != null) {
                                    rightCountDown.getCurrentCostValue();
                                }
                                jsBridge.trailEnd("trailEnd from endcard");
                                setRewarded(false);
                            }
                        } else {
                            // For showType 4 the reward is granted at once and endPlay(true)
                            // decides between end card and direct click.
                            if(showType == 4) {
                                rewardGranted = true;
                                endPlay(true);
                            }else if (centerCountDown != null && centerCountDown.getVisibility() != View.VISIBLE && leadVideoFlag != 1) {
                                if (rewardGranted) {
                                    EventTracker.getInstance(WebviewActivity.this).reportRewardClose(placementId, ImpressionDataBuilder.getShowUuid(WebviewActivity.this, showType, placementId), offerId, "3", amount, sessionId, videoType);
                                }
                                PlacementConfig placementConfig = buildPlacementConfig();
                                AdSdkController.getInstance().onAdClosedEvent(placementId, campaignId, offerId, amount, sessionId, oldSessionId, "3", rewardGranted, playFinished, true, showType, videoType, null, expData, offerBean, placementConfig);
                                AdSdkController.getInstance().notifyPlacementClose(placementId);
                                notifyAdClose();
                                refreshOfferCache();
                                finish();
                                overridePendingTransition(0, 0);
                            } else {
                                // Otherwise play is paused and a return dialog is shown; onConfirm
                                // resumes play, onQuit closes the ad.
                                pauseMaskVideo();
                                pausePlay();

                                if (endCardWebView != null) {
                                    endCardWebView.setVisibility(View.INVISIBLE);
                                }
                                // Return dialog scene: 4 in portrait, 3 in landscape.
                                scene = orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? 4 : 3;
                                // Dialog open time, sent with every dialog-close report below.
                                final long startTime = System.currentTimeMillis();
                                DialogHelper.showReturnDialog(WebviewActivity.this, showType, gameName, starScore, iconUrl, clickUrl, placementId, campaignId,
                                        amount, unit, recoverOffers, scene, orientation, offerBean, new DialogHelper.DialogCallback() {
                                            @Override
                                            public void onShown() {

                                            }

                                            @Override
                                            public void onDismissed() {
                                                PlacementConfig placementConfig = buildPlacementConfig();
                                                AdSdkController.getInstance().reportDialogClose(placementId, eventType,offerId, campaignId, sessionId, videoType, startTime, placementConfig);
                                                // Scene returns to 0 once the dialog is gone so
                                                // later configs report no dialog.
                                                scene = 0;
                                            }

                                            @Override
                                            public void onQuit(Object... args) {
                                                // Cleared before endPlay so that a later resume does
                                                // not treat the screen as paused.
                                                videoPaused = false;
                                                endPlay(false);
                                                // With the reward granted, the reward details are
                                                // returned as an OK result to the activity that
                                                // started this one, if any.
                                                if (rewardGranted) {
                                                    EventTracker.getInstance(WebviewActivity.this).reportRewardClose(placementId, ImpressionDataBuilder.getShowUuid(WebviewActivity.this, showType, placementId), offerId, "3", amount, sessionId, videoType);
                                                    Intent intent = new Intent();
                                                    intent.putExtra("campaignid", campaignId);
                                                    intent.putExtra("ammount", amount);
                                                    intent.putExtra("unity", unit);
                                                    intent.putExtra("icon", amountUrl);
                                                    setResult(Activity.RESULT_OK, intent);
                                                } else {
                                                    EventTracker.getInstance(WebviewActivity.this).reportClose(placementId, ImpressionDataBuilder.getShowUuid(WebviewActivity.this, showType, placementId), offerId, "3", videoType, sessionId);
                                                }
                                                PlacementConfig placementConfig = buildPlacementConfig();
                                                AdSdkController.getInstance().onAdClosedEvent(placementId, campaignId, offerId, amount, sessionId,oldSessionId, "3", rewardGranted, playFinished, true, showType, videoType, null, expData, offerBean, placementConfig);
                                                AdSdkController.getInstance().reportDialogClose(placementId, eventType,offerId, campaignId, sessionId, videoType, startTime, placementConfig);

                                                notifyAdClose();
                                                refreshOfferCache();
                                                finish();
                                                overridePendingTransition(0, 0);
                                            }

                                            @Override
                                            public void onViewClick(View view, int position) {

                                                // A click inside the dialog uses the item position
                                                // as click type.
                                                AdSdkController.getInstance().handleOfferClick("", placementId, campaignId, offerId, clickUrl, appStoreUrl, videoType, String.valueOf(position), getFinalJumpUrl(), "3", true, showType, sessionId, oldSessionId, isRewarded(),payloadObject, payloadJson, getPlayTime()+"", buildPlacementConfig(), offerBean);

                                                PlacementConfig placementConfig = buildPlacementConfig();
                                                AdSdkController.getInstance().reportDialogClose(placementId, eventType,offerId, campaignId, sessionId, videoType, startTime, placementConfig);
                                            }

                                            @Override
                                            public void onConfirm() {
                                                resumePlay();
                                            }

                                            @Override
                                            public void onRecoverItemClick() {
                                                PlacementConfig placementConfig = buildPlacementConfig();
                                                AdSdkController.getInstance().reportDialogClose(placementId, eventType,offerId, campaignId, sessionId, videoType, startTime, placementConfig);
                                                AdSdkController.getInstance().onAdClosedEvent(placementId, campaignId, offerId, amount, sessionId,oldSessionId, "3", rewardGranted, playFinished, true, showType, videoType, null, expData, offerBean, buildPlacementConfig());
                                                // A recommendation item was picked, so the play
                                                // WebView goes back to the pool.
                                                WebViewPool.release(playWebView);
                                            }

                                            @Override
                                            public void onBannerStatus(int sceneChange, boolean isChange) {
                                                // The dialog reports which scene it switched to and
                                                // whether the list was hidden.
                                                scene = sceneChange;
                                                recoverListHidden = isChange;
                                            }
                                        });
                            }
                        }
                    }


                }
            });

            loadingText = findViewById(R.id.loadingText);
            loadingLayout = findViewById(R.id.loadingLinearLayout);

            iconLayout = findViewById(R.id.icon_layout);
            gameIcon = (CircleImageView) findViewById(R.id.game_icon);
            loadingMask = findViewById(R.id.mask);
            gameLoadingMask = findViewById(R.id.game_loading_mask);
            loadingIcon = (CircleImageView) gameLoadingMask.findViewById(R.id.game_loading_icon);
            loadingVideoView = gameLoadingMask.findViewById(R.id.game_loading_video);
            videoLayout = (LinearLayout) findViewById(R.id.sdk_layout_video);
            videoMask = findViewById(R.id.mask_video);
            maskVideoView = findViewById(R.id.mask_video_view);

            loadingText = (TextView) findViewById(R.id.loadingText);
            loadingLayout = (LinearLayout) findViewById(R.id.loadingLinearLayout);
            // Transition videos are keyed 1 for portrait and 2 for landscape.
            HashMap<Integer, LoadingVideo> loadingVideos = AdSdkController.getInstance().getSdkConfig().getCutsceneVideos();
            LoadingVideo loadingVideo = null;
            if (loadingVideos != null && !loadingVideos.isEmpty()) {
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    loadingVideo = loadingVideos.get(1);
                } else {
                    loadingVideo = loadingVideos.get(2);
                }

            }
            String loadingVideoPath = OfferManager.getLoadingVideoPath(this, loadingVideo);
            // The file must exist; a path string alone does not enable the transition video.
            boolean loadingVideoFileExists = false;
            if (!TextUtils.isEmpty(loadingVideoPath)) {
                File loadingVideoFile = new File(loadingVideoPath);
                loadingVideoFileExists = loadingVideoFile.exists();
            }

            // A lead video takes priority: both masks are hidden and the video layer shows it.
            if ((leadVideoFlag == 1) || (leadVideoFlag == 2)) {
                loadingMask.setVisibility(View.GONE);
                gameLoadingMask.setVisibility(View.GONE);
                videoMask.setVisibility(View.VISIBLE);
                startLeadVideo(leadVideoValid, leadVideoPath);
            } else if (transType == 3 && (loadingVideoPath != null) && loadingVideoFileExists) {
                // With transType 3 and an existing file, a looping transition video with the game
                // icon covers the loading.
                loadingMask.setVisibility(View.GONE);
                videoMask.setVisibility(View.GONE);
                gameLoadingMask.setVisibility(View.VISIBLE);

                if (offerBean != null) {
                    // The offer's lead-video flag is overwritten with transType and the end flag
                    // set to "0", so reports describe this show as using the transition video.
                    offerBean.setIge_leadvideo_flag(transType);
                }
                leadVideoEndFlag = "0";
                if (offerBean != null) {
                    ImpressionDataBuilder.setPrefInt(this, "leadvideo_flag", offerBean.getIge_leadvideo_flag());
                }


                loadImage(iconUrl, loadingIcon);
                MediaController videoListener = new MediaController(this);
                videoListener.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                loadingVideoView.setLayoutParams(lp);
                loadingVideoView.setMediaController(videoListener);
                loadingVideoView.setVideoURI(Uri.parse(loadingVideoPath));
                loadingVideoView.requestFocus();
                loadingVideoView.start();
                // Completion restarts playback, and onPrepared also turns on looping, so the video
                // keeps playing until hideLoadingMask stops it.
                loadingVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        loadingVideoView.start();
                    }
                });
                loadingVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        mp.setLooping(true);
                    }
                });
                loadingVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        if (loadingVideoView != null) {
                            loadingVideoView.stopPlayback();
                        }
                        // Returning true marks the error as handled, so VideoView shows no error
                        // dialog and calls no completion listener.
                        return true;
                    }
                });
            } else {
                // Fallback: the plain loading mask with a progress bar.
                videoMask.setVisibility(View.GONE);
                gameLoadingMask.setVisibility(View.GONE);
                loadingMask.setVisibility(View.VISIBLE);
            }
            loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
            loadStartTime = System.currentTimeMillis();

            // Example: a click at 10 500 ms and a last ping at 10 000 ms give a click delay of 500
            // ms.
            clickDelay = clickTime - DeviceInfo.getLastPingTime();
            enterImmersiveMode();
            initEndCardViews();
            adjustLayoutMargins(orientation);
            loadImage(iconUrl, gameIcon);
            // The custom colours apply only to the progress-mask look, that is transType 0 or 1,
            // or when no transition video file exists.
            if ((transType == 0) || (transType == 1) || !loadingVideoFileExists) {
                // These colours were parsed from config strings by launch and arrive as ARGB ints;
                // a missing extra gives 0, which is fully transparent.
                transBgColor = getIntent().getIntExtra("transBgColor", 0);    //背景
                transProgColor = getIntent().getIntExtra("transProgColor", 0);   //进度条
                loadFrameColor = getIntent().getIntExtra("load_frame_color_value", 0);  //进度条外圈边颜色
                loadTextColor = getIntent().getIntExtra("load_text_color_value", 0);   //字颜色
                loadingText.setTextColor(loadTextColor);
                loadingMask.setBackgroundColor(transBgColor);
                videoMask.setBackgroundColor(transBgColor);

                iconLayout.setVisibility(View.VISIBLE);
                GradientDrawable drawable1 = new GradientDrawable();
                drawable1.setShape(GradientDrawable.RECTANGLE);
                drawable1.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                drawable1.setCornerRadius(DimenUtils.dpToPx(9L));
                drawable1.setColor(loadFrameColor);
                loadingLayout.setBackground(drawable1);

                // Layer 0 is the full-width rounded frame; layer 1 is the fill wrapped in a
                // ScaleDrawable with horizontal scale 1 anchored left, so it grows from the left
                // as the bar's level rises.
                ScaleDrawable drawable2 = new ScaleDrawable(createRoundedDrawable(transProgColor, DimenUtils.dpToPx(9L)), Gravity.LEFT, 1, 0);
                Drawable[] layerDrawArray = new Drawable[2];
                layerDrawArray[1] = drawable2;
                layerDrawArray[0] = createRoundedDrawable(loadFrameColor, DimenUtils.dpToPx(9L));
                LayerDrawable layerDrawable = new LayerDrawable(layerDrawArray);
                loadingBar.setProgressDrawable(layerDrawable);
            }

            // The bar starts at 3 so some fill is visible before the timer's first tick.
            loadingBar.setProgress(3);
            startLoadingProgress();

            // Clears the stored final jump URL so the first resolved URL of this show is the one
            // kept.
            ImpressionDataBuilder.setFinalJumpUrl(this, "");

            // Reports the fixed progress point "6" at show start.
            EventTracker.getInstance(selfRef.get()).reportProgress(placementId, ImpressionDataBuilder.getShowUuid(selfRef.get(), showType, placementId), offerId, ImpressionDataBuilder.getNetworkType(selfRef.get()), "3", videoType, sessionId, "6");

            // Keeps the first resolved URL of this show: the first call stores originUrl, later
            // calls reuse the stored one for finalJumpUrl but still report their own originUrl.
            showUrlCallback = new AdSdkController.ShowUrlCallback() {
                @Override
                public void onShowUrl(String originUrl, String showUrl) {
                    String reportUrl = originUrl;
                    if (TextUtils.isEmpty(ImpressionDataBuilder.getFinalJumpUrl(context))) {
                        ImpressionDataBuilder.setFinalJumpUrl(context, originUrl);
                    } else {
                        originUrl = ImpressionDataBuilder.getFinalJumpUrl(context);
                    }
                    finalJumpUrl = originUrl;
                    SenLogger.d(logTag,"preload finalJumpUrl=" + finalJumpUrl);
                    if (offerBean == null) {
                        return;
                    }
                    AdSdkController.getInstance().reportClickResult(placementId, ImpressionDataBuilder.getShowUuid(context, showType, placementId), "clickresult", 17, offerBean.getOfferid(), offerBean.getCampaignid(), sessionId, 1, preloadStartTime, 0, reportUrl);
                }
            };

            // The same callback is reused by each progress node's trackOfferClick, and
            // preloadStartTime is reset before each call.
            preloadStartTime = System.currentTimeMillis();
            AdSdkController.getInstance().trackOfferClick(preloadStartTime, placementId, clickUrl, appStoreUrl, pkgName, "6", true, showType, videoType, sessionId, oldSessionId, offerBean, showUrlCallback);

        }

        // Both branches reach this point; the listener is removed in onPause and added again in
        // onResume.
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        signalListener = new PhoneSignalListener();

        //监听信号强度变化，会调用PhoneSignalListener里面的onSignalStrengthsChanged方法
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        // Marks that an ad screen is active; onDestroy resets it to 0 unless play moved to the
        // online container.
        AdSdkController.getInstance().switchFlag = 1;
    }

    /**
     * Rebuilds the session id as base + scene + level. Example: base "abc", scene 6, level "05"
     * gives "abc605", which is stored on the offer and used for this activity's later reports.
     */
    private void updateSessionId() {
        if(offerBean == null) {
            return;
        }
        String sessionIdBeforeAppendScenesAndLevel = offerBean.getSessionIdBeforeAppendScenesAndLevel();
        String newSessionId = sessionIdBeforeAppendScenesAndLevel + scene + offerBean.getLevel();
        offerBean.setNewSessionId(newSessionId);
        sessionId = newSessionId;
    }

    /**
     * Solid rounded rectangle used for both layers of the loading bar.
     */
    private Drawable createRoundedDrawable(int color, int radius) {

        GradientDrawable drawable1 = new GradientDrawable();
        drawable1.setShape(GradientDrawable.RECTANGLE);
        drawable1.setColor(color);
        drawable1.setCornerRadius(radius);

        return drawable1;
    }

    /**
     * Each call replaces the previous recover countdown and clears recoverTimeUp; when it
     * finishes, showEndCard delays the recommendation list.
     */
    public void startRecoverCountDown() {
        recoverCountDown = new CountDownView(this);
        recoverTimeUp = false;
        // Example: averagePlayTime 30 gives 30 000 ms; the second argument is 1 for rewarded
        // offers, 0 otherwise.
        recoverCountDown.setDuration(averagePlayTime * 1000, offerBean != null && offerBean.isRewarded() ? 1 : 0, new CountDownView.OnFinishListener() {
            @Override
            public void onFinish() {
                SenLogger.e(logTag, " time   setRecoverAveragePlaytime   finish ");
                recoverTimeUp = true;
            }

            @Override
            public void onTick(int progress, int duration) {

            }
        });
    }

    /**
     * Re-caches all stored offers for this placement on a worker thread so the next show has fresh
     * content; failures are only printed.
     */
    private void refreshOfferCache() {
        try {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Prefers the SDK's static context so the task does not depend on this
                        // activity.
                        Context context = AdSdkController.getStaticContext() != null ? AdSdkController.getStaticContext() : WebviewActivity.this;
                        OfferManager offerManager = AdSdkController.getInstance().adHelper;
                        OfferManager.cacheOffers(AdSdkController.getInstance(), context, DataBaseStorage.getInstance(context).getAllOffers(1), placementId, false, AdSdkController.getInstance().adHelper.cacheListener);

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
     * Sends the init message to the page: the JavaScript callback names under the "ige" interface,
     * the timeout and the session id. It runs after the page finished loading or right after a
     * pooled view is adopted.
     */
    public void initWebSdk() {
        try {
            // Each key is an event the page can raise, mapped to the method path on the "ige"
            // interface that initPlayWebView registers.
            JSONObject apiMap = new JSONObject();
            apiMap.put("connectFail", "ige.onConnectFail");
            apiMap.put("connectSuccess", "ige.onConnectSuccess");
            apiMap.put("disconnect", "ige.disconnect");
            apiMap.put("progress", "ige.progress");
            apiMap.put("quit", "ige.quit");
            apiMap.put("trailEnd", "ige.trailEnd");
            apiMap.put("doEvent", "ige.doEvent");
            apiMap.put("doLog", "ige.doLog");
            apiMap.put("reportIgeData", "ige.reportIgeData");
            apiMap.put("reportIgeExp", "ige.reportIgeExp");
            apiMap.put("startCallback", "ige.startCallback");
            apiMap.put("initCallback", "ige.initCallback");
            JSONObject init = new JSONObject();
            init.put("apiMap", apiMap);
            JSONObject app = new JSONObject();
            if (AdSdkController.getInstance().isConfigReady()) {
                countdownSeconds = AdSdkController.getInstance().getSdkConfig().getSettings().getIgeTimeout();
            }
            // Example: countdownSeconds 15 sends a timeout of 15000.
            app.put("timeout", countdownSeconds * 1000);
            init.put("app", app);
            init.put("sessionId", "" + sessionId);

            SenLogger.d(WebConstants.TAG, "init befor:");
            if (playWebView != null) {
                // The JSON is placed inside single quotes without escaping, so the page receives
                // it as a string literal.
                String url = "javascript:senSDK.init('" + init.toString() + "')";
                SenLogger.d(WebConstants.TAG, "init called:");
                long init_called = System.currentTimeMillis();
                SenLogger.e(WebConstants.TAG, "  ige  init_begin  time   = " + init_called);
                WebViewPool.timeline.setInit_websdk_begin(init_called);
                playWebView.loadUrl(url);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the start message with package, orientation, channel, duration, session and device
     * data. onInitCalled calls this once init is acknowledged, so start always follows init.
     */
    public void startWebSdk() {
        if (playWebView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject start = new JSONObject();
                        start.put("pkgname", pkgName);
                        // The page expects 2 for landscape and 1 for everything else.
                        start.put("orientation", orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? 2 : 1);
                        start.put("channel", channel);
                        start.put("instantDuration", instantDuration);
                        if(!TextUtils.isEmpty(H5Setup.getVmId())) {
                            start.put("vmId", H5Setup.getVmId());
                        }
                        start.put("sessionId", "" + sessionId);

                        JSONObject deviceInfo = new JSONObject();
                        deviceInfo.put("brand", "" + Build.BRAND);
                        deviceInfo.put("model", "" + Build.MODEL);
                        deviceInfo.put("osVersion", Build.VERSION.RELEASE);

                        deviceInfo.put("webviewVersion", webviewVersion);
                        deviceInfo.put("userAgent", userAgent);
                        // Supported ABIs exist only from API 21; older devices and a null list
                        // send an empty string.
                        if (Build.VERSION.SDK_INT >= 21) {
                            if (Build.SUPPORTED_ABIS != null) {
                                JSONArray array = new JSONArray(Build.SUPPORTED_ABIS);
                                deviceInfo.put("chipset", array);
                            } else {
                                deviceInfo.put("chipset", "");
                            }
                        } else {
                            deviceInfo.put("chipset", "");
                        }
                        // Width and height come from CommonParams; example "1080*2340".
                        deviceInfo.put("resolution", CommonParams.getInstance().getValue("w") + "*" + CommonParams.getInstance().getValue("h"));
                        deviceInfo.put("networktype", ImpressionDataBuilder.getNetworkType(context));
                        deviceInfo.put("aid", "" + CommonParams.getInstance().getValue("aid"));
                        deviceInfo.put("gaid", "" + gaid);

                        start.put("deviceInfo", deviceInfo);

                        // igeAddParams must be JSON with an integer "ige_log"; if it is null, not
                        // JSON, or lacks that key, the exception is printed and both reportLog and
                        // igeAddParams are left out.
                        try {
                            JSONObject igeAdd = new JSONObject(igeAddParams);
                            int ige_log = igeAdd.getInt("ige_log");
                            start.put("reportLog", ige_log);
                            ImpressionDataBuilder.setPrefInt(WebviewActivity.this, "ige_log", ige_log);
                            start.put("igeAddParams", igeAdd);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // JSONObject.quote turns the JSON into a quoted, escaped JavaScript
                        // string, so the page receives one string argument.
                        String url = "javascript:senSDK.start(" + JSONObject.quote(start.toString()) + ")";
                        if (playWebView != null) {
                            WebViewPool.timeline.setStart_websdk_begin(System.currentTimeMillis());
                            playWebView.loadUrl(url);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void onPlayReady() {
    }

    /**
     * mute and unmute send the volume as a string, "0.0" or "1.0", to the page's toggle function.
     */
    public void mute() {
        setVideoVolume(0.0f);
    }

    public void unmute() {
        setVideoVolume(1.0f);
    }

    /**
     * Restarts the lead video only when it is stopped and the screen is not paused by the
     * lifecycle.
     */
    public void resumeMaskVideo() {
        if (maskVideoView.isPlaying() == false && videoPaused == false) {
            maskVideoView.start();
        }
    }

    /**
     * Only flag 1 rewinds, to the position recorded by progressRunnable; the seek-complete
     * listener set in playVideo restarts playback afterwards.
     */
    public void seekMaskVideo() {
        try {
            if (maskVideoView != null && leadVideoFinished == false) {
                if (leadVideoFlag == 1) {
                    maskVideoView.seekTo(videoPosition);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Exceptions are swallowed so pausing from lifecycle and dialog paths never throws.
     */
    public void pauseMaskVideo() {
        try {
            if (maskVideoView != null && maskVideoView.isPlaying() == true) {
                maskVideoView.pause();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Pauses before stopPlayback, and only when playing, so an idle or released VideoView is left
     * alone.
     */
    public void stopMaskVideo() {
        try {
            if (maskVideoView.isPlaying() == true) {
                maskVideoView.pause();
                maskVideoView.stopPlayback();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Tells the page to stop the trail. When the activity is already finishing, the posted task
     * checks isFinishing again and skips the call if it still is.
     */
    public void stopTrail() {

        if (playWebView != null) {
            if (!isFinishing()) {
                try {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            String url = "javascript:senSDK.stopTrail()";
                            if (playWebView != null) {
                                playWebView.loadUrl(url);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            String url = "javascript:senSDK.stopTrail()";
                            if (playWebView != null && !WebviewActivity.this.isFinishing()) {
                                playWebView.loadUrl(url);
                            }
                        } catch (NullPointerException e) {
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs on the UI thread because WebView calls must be made there; the float is sent as its
     * string form.
     */
    public void setVideoVolume(final float volume) {

        if (playWebView != null) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        String url = "javascript:senSDK.toggleVideoVoiceMuted('" + volume + "')";
                        if (playWebView != null) {
                            playWebView.loadUrl(url);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * Starts the visible countdowns once play begins: the center countdown runs instantSeconds,
     * the close button gets its delay rule, and rightCountDown runs paidCountTime seconds and
     * grants the reward when it ends.
     */
    public void startPlayCountDown() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips everything when the views are gone or the screen is closing, since the
                // timers below would outlive it.
                if(rightCountDown == null || isFinishing()){
                    return;
                }

                // The close button starts hidden; the branches below decide when it shows.
                rightCountDown.setVisibility(View.INVISIBLE);
                // During a lead video the privacy link and center countdown stay hidden;
                // showPlayControls reveals them later.
                if (leadVideoFlag == 1 || leadVideoFlag == 2) {
                    privacyView.setVisibility(View.INVISIBLE);
                    centerCountDown.setVisibility(View.INVISIBLE);
                } else {
                    privacyView.setVisibility(View.VISIBLE);
                    centerCountDown.setVisibility(View.VISIBLE);
                }
                // Example: instantSeconds 180 and paidCountTime 60 give 120 000 ms.
                centerCountDown.setParams((instantSeconds - paidCountTime) * 1000, clickUrl, gameName
                        , gameScore, iconUrl, gameDownStr);
                centerCountDown.startCountDown(instantSeconds);
                countDownStartTime = System.currentTimeMillis();

                AdPlacement adPlacement = AdSdkController.getInstance().findValidPlacement(placementId);

                // Offer type 4 or placement pid type "6" shows the close button after the
                // placement's close delay (0 if no placement). Recover list type 2 uses the
                // config's close-button delay (default 1 s). Flag 2 keeps it hidden, and every
                // other case shows it now.
                if ((offerBean != null && offerBean.getOfferType() == 4)
                        || adPlacement != null && TextUtils.equals(adPlacement.getPidType(), "6")) {
                    int countTime = 0;
                    if (adPlacement != null) {
                        countTime = adPlacement.getCloseDelayTime() ;
                    }
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (rightCountDown != null) {
                                        rightCountDown.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                            cancel();
                        }
                    }, countTime * 1000);
                } else if (offerBean != null && offerBean.getReCoverListType() == 2) {
                    // The default of 1 second applies only when config is not ready.
                    int countTime = 1;
                    if(AdSdkController.getInstance().isConfigReady()) {
                        countTime = AdSdkController.getInstance().getSdkConfig().getSettings().getCloseButtonDelay();
                    }
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (rightCountDown != null) {
                                        rightCountDown.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                            cancel();
                        }
                    }, countTime * 1000);
                } else if(leadVideoFlag == 2){
                    rightCountDown.setVisibility(View.INVISIBLE);
                } else {
                    rightCountDown.setVisibility(View.VISIBLE);
                }

                SenLogger.v("ListenersWrapper", "paidCountTime: " + paidCountTime);

                // The recover countdown starts together with the reward countdown so it measures
                // the same play time.
                startRecoverCountDown();
                // Example: paidCountTime 60 runs 60 000 ms before onFinish.
                rightCountDown.setDuration(paidCountTime * 1000, offerBean != null && offerBean.isRewarded() ? 1 : 0, new CountDownView.OnFinishListener() {
                    @Override
                    public void onFinish() {
                        Log.i("tago", "pre-onFinish " + paidCountTime);
                        SenLogger.v("ListenersWrapper", "Paid notify from count down finish() IGE");

                        // The end-card WebView becomes visible when the countdown ends, even after
                        // a forced end.
                        if (endCardWebView != null) {
                            endCardWebView.setVisibility(View.VISIBLE);
                        }

                        // After a forced end the reward is not granted and nothing else runs.
                        if (forceEnded) {
                            return;
                        }

                        //倒计时结束发放奖励
                        rewardCountdownDone = true;
                        rewardGranted = true;
                        // Reward is announced only for rewarded offers and when showType is not 2.
                        if (showType != 2 && offerBean != null && offerBean.isRewarded()){
                            PlacementConfig placementConfig = buildPlacementConfig();
                            AdSdkController.getInstance().onRewardGranted(placementId, amount, unit, campaignId, offerId, sessionId, oldSessionId, true, showType, videoType, offerBean, placementConfig);
                        }
                        // endPlay(true) runs only if the rewarded flag was set through
                        // setRewarded; otherwise play continues after the reward.
                        if (isRewarded()) {
                            SenLogger.v(logTag, "Paid notify from count down finish() IGE  isTrailEnd " + isRewarded());
                            endPlay(true);
                        } else {
                            SenLogger.v(logTag, "Paid notify from count down finish() IGE  no isTrailEnd " + isRewarded());
                        }

                    }

                    @Override
                    public void onTick(int currentCostValue, int totalValue) {

                        try {
                            // Only the front node is compared, so at most one node is reported per
                            // tick.
                            if (progressNodes != null && progressNodes.size() > 0 && totalValue != 0) {
                                final double node = progressNodes.get(0);

                                // Example: nodes [0.25, 0.5], total 60, cost 15 gives 0.25 ≤ 0.25,
                                // so "0.25" is reported and removed; 0.5 waits until cost reaches
                                // 30.
                                if (node <= currentCostValue * 1.0 / totalValue) {
                                    SenLogger.d(logTag, " lyy URL=node=" + node + "   " + currentCostValue / totalValue);
                                    progressNodes.remove(0);
                                    if (selfRef != null && selfRef.get() != null) {
                                        EventTracker.getInstance(selfRef.get()).reportProgress(placementId, ImpressionDataBuilder.getShowUuid(selfRef.get(), showType, placementId), offerId, ImpressionDataBuilder.getNetworkType(selfRef.get()), "3", videoType, sessionId, "" + node);
                                        preloadStartTime = System.currentTimeMillis();

                                        // Each progress node also tracks an offer click, reusing
                                        // showUrlCallback to record the jump URL.
                                        AdSdkController.getInstance().trackOfferClick(preloadStartTime,placementId, clickUrl, appStoreUrl, pkgName,  "" + node, true, showType, videoType, sessionId, oldSessionId, offerBean, showUrlCallback);
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


            }
        });
    }

    /**
     * Rounds a score string to "4", "4.5" or "5". Examples: "4.7" gives "5", "4.2" gives "4.5",
     * "3.9" gives "4", and an empty or null string becomes 4.0 and therefore "4.5". A non-numeric
     * string makes parseFloat throw.
     */
    private static String formatScore(String gameScore) {
        float score = 4.0f;
        if (!TextUtils.isEmpty(gameScore)) {
            score = Float.parseFloat(gameScore);
        }

        String gameScoreStr = "4";
        // Every score of 5 or more lands in the first branch; 4.5 itself also lands there, because
        // that branch is tested before the 4..4.5 one.
        if (score >= 4.5 && score <= 5 || score >= 5) {
            gameScoreStr = "5";
        } else if (score >= 4 && score <= 4.5) {
            gameScoreStr = "4.5";
        } else if (score < 4) {
            gameScoreStr = "4";
        }
        return gameScoreStr;
    }

    /**
     * Plays the lead video only when the controller allows it, reporting a "start" guide event
     * first; failures are printed and play continues without it.
     */
    private void startLeadVideo(boolean isLeadVideoFileDownLoad, String leadVideoFilePath) {
        try {
            // 玩赚引导页
            if (AdSdkController.getInstance().canPlayLeadVideo(this)) {
                String eventType = ImpressionDataBuilder.getShowUuid(this, showType, placementId);
                AdSdkController.getInstance().reportGuideEvent(this, offerBean, placementId, eventType, "igeguide", 12, "start", "", isLeadVideoFileDownLoad);
                playVideo(maskVideoView, leadVideoFilePath, isLeadVideoFileDownLoad);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    boolean      leadVideoPrepared = false;
    public String leadVideoEndFlag    = "-1";    //leadvideo_endflag 结束标志位，默认 -1 ,跳转或者关闭的时候给 0.
    /**
     * Milliseconds from starting the VideoView to onPrepared, as text; stays "-1" if the video
     * never prepares.
     */
    public String leadVideoStartCost    = "-1";
    long     leadVideoStartTime;
    long     leadVideoLoadTime;

    /**
     * 播放引导视频
     *
     * @param mVideoView
     * @param url
     */
    @TargetApi(21)
    private void playVideo(final VideoView mVideoView, String url, final boolean offline) {

        // Stretches the video to all four parent edges, sets a hidden MediaController, and starts
        // loading. onPrepared reports "started" once, and for flag 1 starts the play countdown and
        // the end-polling runnable.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        mVideoView.setLayoutParams(lp);
        SenLogger.d("ListenersWrapper", "path " + url + " offline:" + offline);
        MediaController videoController = new MediaController(WebviewActivity.this);
        videoController.setVisibility(View.INVISIBLE);
        mVideoView.setMediaController(videoController);
        mVideoView.setVideoURI(Uri.parse(url));
        // Reset before each load so the one-time work in onPrepared runs again for this video.
        leadVideoPrepared = false;
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                // For flag 1, a seek made by seekMaskVideo after a pause restarts the video and
                // the polling runnable when it completes.
                if (leadVideoFlag == 1) {
                    mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mediaPlayer) {
                            if (videoPaused) {
                                mVideoView.start();
                                videoPaused = false;

                                if (handler != null && progressRunnable != null) {
                                    handler.post(progressRunnable);
                                }
                            }
                        }
                    });
                }
                // onPrepared can run again when the VideoView re-prepares; the flag keeps the
                // report and countdown start to the first time.
                if (leadVideoPrepared) {
                    return;
                }
                leadVideoPrepared = true;
                WebviewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long end = System.currentTimeMillis();
                        // Example: loaded at 1 000 ms and prepared at 1 350 ms gives a start cost
                        // of "350".
                        leadVideoStartCost = end - leadVideoLoadTime + "";
                        leadVideoStartTime = end;
                        final String packagename = ImpressionDataBuilder.getShowUuid(WebviewActivity.this, showType, placementId);
                        AdSdkController.getInstance().reportGuideEvent(WebviewActivity.this, offerBean, placementId, packagename, "igeguide", 12, "started", end - leadVideoLoadTime + "", offline);
                    }
                });

                // With flag 1 the reward countdown starts with the video, and getPlayTime later
                // subtracts the video's time.
                if (leadVideoFlag == 1) {
                    startPlayCountDown();
                    mVideoView.post(progressRunnable);
                }
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                        // The background is cleared only once video frames render, so no
                        // transparent gap shows before that.
                        if (i == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            mVideoView.setBackgroundColor(Color.TRANSPARENT);
                        }
                        return true;
                    }
                });
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.i("ListenersWrapper", "播放完毕");
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.i("ListenersWrapper", "播放失败");
                // Stops playback and returns true so no error dialog is shown; the page is not
                // switched here.
                mVideoView.stopPlayback();
                return true;
            }
        });
        // Timestamp for the start-cost figure in onPrepared.
        leadVideoLoadTime = System.currentTimeMillis();
        mVideoView.requestFocus();
        mVideoView.start();
    }

    /**
     * Created on the thread that creates the activity, so posted runnables run on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * videoPosition and videoDuration are the last values read by progressRunnable; seekMaskVideo
     * and getPlayTime use them.
     */
    int videoPosition;
    int videoDuration;
    // Polls the lead video until it is about to end, then hands over to the play page
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // While paused it stops polling; the seek-complete listener posts it again after
            // resume.
            if (videoPaused) {
                return;
            }
            videoDuration = maskVideoView.getDuration();
            videoPosition = maskVideoView.getCurrentPosition();
            // Example: duration 15 000 ms and position 14 300 ms leave 700 ms, under 800, so the
            // handover starts; otherwise it polls again after 300 ms.
            if (videoDuration - videoPosition < 800) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLeadVideoEnd();
                        if (jsBridge != null) {
                            // The page's connection outcome received during the video is forwarded
                            // now, in the order success, failure, disconnect; only the first set
                            // flag is sent.
                            if (connectSucceeded) {
                                jsBridge.onConnectSuccess("igeFlag=1");

                            } else if (connectFailed) {
                                jsBridge.onConnectFail(connectFailInfo);
                            } else if (disconnected) {
                                jsBridge.disconnect(disconnectInfo);
                            }
                        }
                        handler.removeCallbacks(progressRunnable);
                    }
                });
            } else {
                handler.postDelayed(progressRunnable, 300);
            }
        }
    };

    /**
     * Marks the lead video ended, tells the page to start its video, and then moves from the video
     * layer to the play page.
     */
    public void onLeadVideoEnd() {
        leadVideoEndFlag = "0";
        playIgeVideo();
        leadVideoFinished = true;
        finishLeadVideo();
    }

    /**
     * Configures the layout's own WebView for the local H5 page, binds the "ige" bridge, and loads
     * index.html; the first onPageFinished sends the init message.
     */
    private void initPlayWebView() {
        WebSettings settings = playWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // No HTTP cache, so the page's resources are requested fresh each time.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= 21) {
            // From API 21 the play page is blocked from loading plain-HTTP content into secure
            // pages.
            playWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= 17) {
            // Lets the page start media without a user tap, which lead-video handover and autoplay
            // depend on.
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        jsBridge = new IgeJsInterface(this, sdkCallback);
        // The name "ige" must match the callback paths sent in initWebSdk's apiMap.
        playWebView.addJavascriptInterface(jsBridge, "ige");
        playWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URL handling is delegated to AdSdkController.loadInPlace; its return value tells
                // the WebView whether the load was handled by the app.
                return AdSdkController.loadInPlace(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only the first finished load records the end time and sends init.
                if (h5Loaded == false) {
                    h5Loaded = true;
                    long end = System.currentTimeMillis();
                    SenLogger.e(WebConstants.TAG, "  ige  setLoad_h5_end  time   = " + end);
                    WebViewPool.timeline.setLoad_h5_end(end);
                    initWebSdk();
                }

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Redirect to deprecated method, so you can use it in all SDK versions
                onReceivedError(view,
                        error.getErrorCode(), error.getDescription().toString(),
                        request.getUrl().toString());
            }
        });

        indexUrl = "file:///" + StorageUtils.getStoragePath(this, "h5") + File.separator + "index.html";
        WebViewPool.timeline.setLoad_h5_begin(System.currentTimeMillis());
        playWebView.loadUrl(indexUrl);

        if ((leadVideoFlag == 1) || (leadVideoFlag == 2)) {
            playWebView.setVisibility(View.INVISIBLE);
        } else {
            playWebView.setVisibility(View.VISIBLE);
        }
    }

    private boolean reportOnClose = true;

    /** False when another ad screen takes over, which reports the play itself. */
    public void setReportOnClose(boolean reportOnClose) {
        this.reportOnClose = reportOnClose;
    }

    /** The trial-play callback hears the screen closed. */
    private void notifyAdClose() {
        if (sdkCallback != null) {
            sdkCallback.onClose();
        }
    }

    /**
     * Reports a close only while not finishing and when another screen has not taken over
     * reporting; unlike the button paths it passes false for the fourth flag and an empty exp
     * data.
     */
    public void reportClose() {
        if (!isFinishing() && reportOnClose) {
            PlacementConfig placementConfig = buildPlacementConfig();
            AdSdkController.getInstance().onAdClosedEvent(placementId, campaignId, offerId, amount, sessionId, oldSessionId, "3", rewardGranted, playFinished, false, showType, videoType, null, "", offerBean, placementConfig);
        }

    }

    /**
     * Starts background downloads of cover and icon and records the file paths they are expected
     * at, built the same way as in loadImage; initEndCardPage later prefers those files once each
     * task reports loaded.
     */
    private void downloadCoverImages() {
        if (!TextUtils.isEmpty(coverUrl)) {
            coverTask = new ImageLoadTask(this, coverUrl);
            coverTask.execute();
            coverPath = StorageUtils.getStoragePath(this, "local_cover") + File.separator + UrlUtils.toFileName(coverUrl);
        }

        if (!TextUtils.isEmpty(iconUrl)) {
            iconTask = new ImageLoadTask(this, iconUrl);
            iconTask.execute();
            iconPath = StorageUtils.getStoragePath(this, "local_cover") + File.separator + UrlUtils.toFileName(iconUrl);
        }
    }

    /**
     * 屏幕比例与16:9不一致时，给玩赚容器加上下或左右边距
     *
     * @param orientation1 1为竖屏，0为横屏
     */
    public void adjustLayoutMargins(int orientation1) {
        // Letterboxes the play container to 16:9. Example: 1080×2340 gives 2340 − 1080 × 1.7777778
        // ≈ 420, so 210 px per side; a 1080×1920 screen gives 0 and returns unchanged.
        int margin_por = 0;
        int margin_land = 0;

        /**屏幕宽高*/
        int screenWith = Resources.getSystem().getDisplayMetrics().widthPixels;
        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

        //取短边为宽，长边为高
        int width;
        int height;
        // Short side is treated as width and long side as height whatever the current rotation.
        if (screenWith > screenHeight) {
            width = screenHeight;
            height = screenWith;
        } else {
            width = screenWith;
            height = screenHeight;
        }
        float target_width_scope = 1.7777778f;

        // 长边为2076或2030的屏幕使用完整差值作为边距
        if (height == 2076) {
            // For these two exact long sides the whole difference goes on each side instead of
            // half.
            margin_land = (int) (height - width * target_width_scope);
            margin_por = (int) (height - width * target_width_scope);
        } else if (height == 2030) {
            margin_land = (int) (height - width * target_width_scope);
            margin_por = (int) (height - width * target_width_scope);
        } else {
            // The cast happens before the division: (int) 420.4 is 420, then 420 / 2 is 210.
            margin_land = (int) (height - width * target_width_scope) / 2;
            margin_por = (int) (height - width * target_width_scope) / 2;
        }


        // Posted so the sizes are read after layout; the task only logs them and changes nothing.
        playWebView.post(new Runnable() {
            @Override
            public void run() {
                int width1 = igeContainer.getWidth();
                int height1 = igeContainer.getHeight();

                if(playWebView == null) {
                    return;
                }
                int width2 = playWebView.getWidth();
                int height2 = playWebView.getHeight();
                SenLogger.e("lyy",
                        "  mRlContainer width1 =   "+width1 + " , mRlContainer =  "+height1);

                SenLogger.e("lyy",
                        "  mWebView width1 =   "+width2 + " , height1 =  "+height2);

            }
        });
        SenLogger.e("lyy","  with  " + width + " heigh  " + height + "\n  margin_land  "
                + margin_land + "  margin_por " + margin_por);

        // A zero or negative margin, or unknown screen size, leaves the layout untouched.
        if (margin_por <= 0 || margin_land <= 0 || screenWith <= 0
                || screenHeight <= 0) {
            SenLogger.e("lyy"," 超出移动边距 ");
            return;
        }

        RelativeLayout rl_container = (RelativeLayout) findViewById(R.id.rl_container1);
        // The root turns black so the margins show as black bars.
        rl_container.getRootView().setBackgroundColor(Color.BLACK);

        FrameLayout.LayoutParams lp_rl_container = (FrameLayout.LayoutParams) rl_container
                .getLayoutParams();

        RelativeLayout.LayoutParams lp_rl_play_webview = (RelativeLayout.LayoutParams) igeContainer
                .getLayoutParams();

        RelativeLayout.LayoutParams lp_pv = (RelativeLayout.LayoutParams) privacyView
                .getLayoutParams();

        RelativeLayout.LayoutParams lp_ce = (RelativeLayout.LayoutParams) centerCountDown
                .getLayoutParams();

        RelativeLayout.LayoutParams lp_rc = (RelativeLayout.LayoutParams) rightCountDown
                .getLayoutParams();

        //1=竖屏  0=横屏
        if (orientation1 == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            // Portrait puts the margins above and below; landscape puts them left and right; other
            // values change nothing.
            lp_rl_container.setMargins(0, margin_por, 0, margin_por);
            rl_container.setLayoutParams(lp_rl_container);
        } else if (orientation1 == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            lp_rl_container.setMargins(margin_land, 0, margin_land, 0);
            rl_container.setLayoutParams(lp_rl_container);
        }
    }

    /**
     * Set when the app was found in the background after onPause; resumePlay then reports the
     * switch back.
     */
    boolean wentBackground = false;
    /**
     * JSON text from the preload interrupt, URL-encoded by encodeJson for the timeout report and
     * passed to the no-ad dialog's close event.
     */
    String  interruptData;
    /**
     * URL-encoded experiment data set by setExpData; error reports and close events carry it.
     */
    String  expData;
    /**
     * Play time captured by onTrailEnded before the countdown is ended; getPlayTime returns it
     * after a forced end.
     */
    int endedPlayTime;

    /**
     * Attaches the shared video player each time the screen becomes visible; a missing player or
     * failure is ignored.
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
    protected void onPause() {
        super.onPause();
        // Signal listening stops while not in the foreground; onResume registers it again.
        if (telephonyManager != null) {
            telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
        }

        pauseMaskVideo();
        pausePlay();
        if (playWebView != null) {
            final long startTime=System.currentTimeMillis();
            // After 1.5 s the app state is checked, so a brief pause such as a dialog is not
            // reported as going to the background.
            playWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!AppStateUtils.isAppInForeground(WebviewActivity.this) || AppStateUtils.isScreenOff(WebviewActivity.this)) {
                        wentBackground = true;
                        AdSdkController.getInstance().trackSwitchBack(true,startTime,sessionId);
                    }
                }
            }, 1500);
        }
    }



    /**
     * Pauses everything tied to play time: marks the screen paused, unmutes the page, pauses both
     * countdowns and the shared player.
     */
    private void pausePlay() {


        try {
            if (playWebView != null) {
                // The paused flag is set only when a play WebView exists; resumePlay and the seek
                // listener rely on it.
                videoPaused = true;
            }
            unmute();

            if(rightCountDown != null) {
                rightCountDown.pause();
            }

            if (recoverCountDown != null) {
                recoverCountDown.pause();
            }
            try {
                VideoPlayer.getInstance().pause();
            } catch (Exception e) {

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus, for example after a dialog or the system bars, restores immersive mode.
        if (hasFocus) {
            enterImmersiveMode();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SenLogger.d(logTag,"onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
        try {
            enterImmersiveMode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Re-registers signal updates, then resumes play.
        super.onResume();
        if (telephonyManager != null) {
            telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
        resumePlay();
    }

    /**
     * Undoes pausePlay: reports a return from background, rewinds the flag-1 lead video, resumes
     * the player, sets page volume and resumes both countdowns. If a dialog is showing it stops
     * after the player, so the countdowns stay paused under the dialog.
     */
    private void resumePlay() {

        try {

            if (videoPaused) {
                // The return is reported only once the delayed background check in onPause found
                // the app backgrounded.
                if (wentBackground) {
                    AdSdkController.getInstance().trackSwitchBack(false,System.currentTimeMillis(),sessionId);
                    AdSdkController.getInstance().switchFlag = 1;
                }
                seekMaskVideo();
                // Without a lead video the paused flag is cleared here; with one, the
                // seek-complete listener clears it after restarting the video.
                if (leadVideoFlag == 0) {
                    videoPaused = false;
                }
            }
            try {
                VideoPlayer.getInstance().resume();
            } catch (Exception e) {

            }
            if (DialogHelper.isDialogShowing()) {
                return;
            }
            // While a lead video is still playing the page is unmuted, otherwise it is muted.
            if (leadVideoFinished == false && (leadVideoFlag == 1 || leadVideoFlag == 2)) {
                unmute();
            } else {
                mute();
            }

            //恢复右上角倒计时
            if(rightCountDown != null) {
                rightCountDown.resume();
            }

            if (recoverCountDown != null) {
                recoverCountDown.resume();
            }
            enterImmersiveMode();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Separate from rewardGranted: this flag is set through setRewarded, and decides whether the
     * countdown's end calls endPlay(true) and what clicks report.
     */
    public boolean isRewarded() {
        return rewarded;
    }

    public void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }

    @Override
    protected void onDestroy() {
        // Cancels downloads, destroys WebViews, stops all countdowns, timers and queued runnables,
        // releases the player and dismisses any dialog.
        super.onDestroy();
        SenLogger.e(logTag,"onDestroy");
        if (coverTask != null) {
            coverTask.cancel(true);
        }
        if (iconTask != null) {
            iconTask.cancel(true);
        }
        // Runs after super.onDestroy; a pooled play WebView is only detached there, not destroyed.
        destroyWebViews();
        if (rightCountDown != null) {
            rightCountDown.cancle();
        }

        if (recoverCountDown != null) {
            recoverCountDown.cancle();
        }

        if (recoverTimer != null) {
            recoverTimer.cancel();
        }
        cancelNoAdTimer();

        if (telephonyManager != null) {
            telephonyManager = null;
        }
        if (signalListener != null) {
            signalListener = null;
        }

        // Removes the polling runnable and then every queued message of the handler.
        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
            handler.removeCallbacksAndMessages(null);
        }
        if (PlayerConfig.isEnabled()) {
            VideoPlayer.getInstance().release();
        }
        if (centerCountDown != null) {
            centerCountDown.cancelTimer();
        }
        videoPaused = false;
        loadingVideoView = null;
        showUrlCallback = null;
        if (AdSdkController.getInstance().webView != null) {
            AdSdkController.getInstance().webView.destroy();
            AdSdkController.getInstance().webView = null;
        }
        DialogHelper.dismissDialog();
        // When play moved to the online container, the session and switch flag are left for it.
        if (!openedContainer) {
            AdSdkController.getInstance().sessionId = null;
            AdSdkController.getInstance().switchFlag = 0;
        }
        AdSdkController.getInstance().lastSwitchCreatedId = 0;
        ImpressionDataBuilder.setFinalJumpUrl(this, "");
    }

    /**
     * An empty value becomes "sen_res="; example: it is stored URL-encoded as "sen_res%3D".
     */
    public void setExpData(String data) {
        try {
            if (TextUtils.isEmpty(data)) {
                data = "sen_res=";
            }
            expData = URLEncoder.encode(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when preloading is interrupted: reports the interrupt, then either hands play to the
     * online container or shows the end flow.
     */
    public void onPreloadInterrupt(String jsonstr) {
        loadResult = "1";
        this.interruptData = jsonstr;
        onInterruptTimeout();
        // The handover needs the config's online switch "1", an online URL and an offer type other
        // than 4.
        if (TextUtils.equals(AdSdkController.getInstance().getSdkConfig().getSettings().getOnlineSwitch(), "1") && !TextUtils.isEmpty(onlineUrl) && offerBean != null && offerBean.getOfferType() != 4) {
            if (noAdTimer != null) {
                noAdTimer.cancel();
            }
            detachPlayWebView();
            WebViewContainerActivity.startIveContainer(this, placementId, onlineUrl, offerBean,
                    amountIcon, pointX, pointY, orientationFrom, showType, 0, clickTime, recoverOffers);
            openedContainer = true;
            finish();
            overridePendingTransition(0, 0);
        } else {
            onTrailEnd();
        }
    }

    /**
     * Records when the page acknowledged start and the time it reported.
     */
    public void onStartCalled(String time) {
        WebViewPool.timeline.setStart_websdk_end(System.currentTimeMillis());
        WebViewPool.timeline.setStart_websdk_called(time);
    }

    /**
     * Records the init acknowledgement and then sends start, which keeps start after init.
     */
    public void onInitCalled(String time) {
        WebViewPool.timeline.setInit_websdk_end(System.currentTimeMillis());
        WebViewPool.timeline.setInit_websdk_called(time);
        startWebSdk();
    }

    /**
     * Empties the container on the UI thread, leaving the play WebView without a parent before the
     * online container starts.
     */
    private void detachPlayWebView() {
        if ((playWebView != null) && addViewLayout != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        addViewLayout.removeAllViews();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Removes the play view from its container, then destroys it only if it is the layout's own
     * wv_play; pooled WebViews are left alive. The end-card WebView is always destroyed.
     */
    private void destroyWebViews() {
        if ((addViewLayout != null) && (playWebView != null)) {
            addViewLayout.removeAllViews();
            if (playWebView.getId() == R.id.wv_play) {
                if (playWebView != null) {
                    playWebView.clearCache(false);
                    try {
                        playWebView.destroy();
                        playWebView = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    playWebView = null;
                }

            }
        }

        if ((endCardWebView != null)) {
            endCardWebView.clearCache(false);
            try {
                endCardWebView.destroy();
                endCardWebView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            endCardWebView = null;
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is ignored until onTrailEnd has set playFinished, so the user cannot leave mid-play
        // with Back.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (playFinished) {
                return super.dispatchKeyEvent(event);
            } else {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Entry point: stores callback, offer and recommendation list in static fields, copies the
     * params map into Intent extras and starts the portrait or landscape subclass. A null context
     * returns without doing anything.
     */
    public static void launch(Context context, String pkgName, int orientationFrom, Offer bean, int orientation, String channel, String instantDuration,
                               AdCallback callback, Map<String, Object> paramsMap, ArrayList<AdOffer> list) {
        if (context == null) {
            return;
        }
        sdkCallback = callback;
        offerBean = bean;

        recoverOffers = list;

        String gameName = (String) paramsMap.get("gameName");
        String gameScore = (String) paramsMap.get("gameScore");
        String iconUrl = (String) paramsMap.get("iconUrl");
        String coverUrl = (String) paramsMap.get("coverUrl");
        String clickUrl = (String) paramsMap.get("clickUrl");
        String appStoreUrl = (String) paramsMap.get("appstore_url");
        String placementId = (String) paramsMap.get("placementId");
        String gameDownStr = (String) paramsMap.get("gameDownStr");

        String wallDownloads = (String) paramsMap.get("wallDownloads");

        // These values are unboxed from the map, so a missing "paidCountTime", "clickTime",
        // "showType", "pointx", "pointy" or "video_type" key throws NullPointerException.
        int paidCountTime = (Integer) paramsMap.get("paidCountTime");

        String campaignId = (String) paramsMap.get("campaignid");
        String offerId = (String) paramsMap.get("offerid");
        String sessionId = (String) paramsMap.get("sessionid");
        String oldSessionId = (String) paramsMap.get("old_sessionid");
        String amount = (String) paramsMap.get("amount");
        String unit = (String) paramsMap.get("unit");
        String amountUrl = (String) paramsMap.get("amountUrl");
        String privacyUrl = (String) paramsMap.get("privacyUrl");
        String gaid = (String) paramsMap.get("gaid");
        String webviewVersion = (String) paramsMap.get("webviewVersion");
        String userAgent = (String) paramsMap.get("userAgent");

        long clickTime = (Long) paramsMap.get("clickTime");
        showType = (Integer) paramsMap.get("showType");

        SenLogger.e("webviewACt", "pkgName=" + pkgName);
        Intent webview;
        // Only portrait gets the portrait subclass; every other orientation value opens the
        // landscape one.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            webview = new Intent(context, IGEWebviewPortraitActivity.class);
        } else {
            webview = new Intent(context, IGEWebviewLandActivity.class);
        }
        webview.putExtra("offerBean", offerBean);
        webview.putExtra("pkgName", pkgName);
        webview.putExtra("orientation", orientation);
        webview.putExtra("orientationFrom", orientationFrom);
        webview.putExtra("channel", channel);
        webview.putExtra("instantduration", instantDuration);
        webview.putExtra("gameName", gameName);
        webview.putExtra("iconUrl", iconUrl);
        webview.putExtra("coverUrl", coverUrl);
        // The raw score from the caller is normalised here, so onCreate always receives "4", "4.5"
        // or "5".
        webview.putExtra("gameScore", formatScore(gameScore));
        webview.putExtra("gameDownStr", gameDownStr);
        webview.putExtra("wallDownloads", wallDownloads);
        webview.putExtra("clickUrl", clickUrl);
        webview.putExtra("appstore_url", appStoreUrl);
        webview.putExtra("placementId", placementId);
        webview.putExtra("paidCountTime", paidCountTime);
        webview.putExtra("campaignid", campaignId);
        webview.putExtra("offerid", offerId);
        webview.putExtra("sessionid", sessionId);
        webview.putExtra("old_sessionid", oldSessionId);
        webview.putExtra("amount", amount);
        webview.putExtra("unit", unit);
        webview.putExtra("amountUrl", amountUrl);
        webview.putExtra("privacyUrl", privacyUrl);
        webview.putExtra("gaid", gaid);
        webview.putExtra("webviewVersion", webviewVersion);
        webview.putExtra("userAgent", userAgent);

        //endcard
        String key_enddownbtntext = (String) paramsMap.get("key_enddownbtntext");
        String key_enddownbtnbgcolor = (String) paramsMap.get("key_enddownbtnbgcolor");
        String key_endshoppic = (String) paramsMap.get("key_endshoppic");
        String key_enddownbtntextcolor = (String) paramsMap.get("key_enddownbtntextcolor");
        String key_enddownbtnedgecolor = (String) paramsMap.get("key_enddownbtnedgecolor");
        String key_endcardurl = (String) paramsMap.get("key_endcardurl");
        String key_endcardid = (String) paramsMap.get("key_endcardid");
        String key_endcardmd5 = (String) paramsMap.get("key_endcardmd5");
        String ige_add_params = (String) paramsMap.get("ige_add_params");

        webview.putExtra("key_enddownbtntext", key_enddownbtntext);
        webview.putExtra("key_enddownbtnbgcolor", key_enddownbtnbgcolor);
        webview.putExtra("key_endshoppic", key_endshoppic);
        webview.putExtra("key_enddownbtntextcolor", key_enddownbtntextcolor);
        webview.putExtra("key_enddownbtnedgecolor", key_enddownbtnedgecolor);
        webview.putExtra("key_endcardurl", key_endcardurl);
        webview.putExtra("key_endcardid", key_endcardid);
        webview.putExtra("key_endcardmd5", key_endcardmd5);
        webview.putExtra("ige_add_params", ige_add_params);

        String onlineUrl = (String) paramsMap.get("onlineUrl");
        String amountIcon = (String) paramsMap.get("amountIcon");
        int pointX = (Integer) paramsMap.get("pointx");
        int pointY = (Integer) paramsMap.get("pointy");
        int videoType = (Integer) paramsMap.get("video_type");

        webview.putExtra("onlineUrl", onlineUrl);
        webview.putExtra("amountIcon", amountIcon);
        webview.putExtra("pointx", pointX);
        webview.putExtra("pointy", pointY);
        webview.putExtra("video_type", videoType);
        webview.putExtra("clickTime", clickTime);

        // Defaults are used until the SDK config is ready.
        int transType = 0;
        String transBgColor = "#FFCD00";
        String transProgColor = "#FA0460";
        String leadTextColor = "#FFFFFF";
        String leadFlameColor = "#FFFFFF";
        if (AdSdkController.getInstance().isConfigReady()) {
            transType = AdSdkController.getInstance().getSdkConfig().getSettings().getTransType();
            transBgColor = AdSdkController.getInstance().getSdkConfig().getSettings().getTransBgColor();
            transProgColor = AdSdkController.getInstance().getSdkConfig().getSettings().getTransProgColor();
            leadTextColor = AdSdkController.getInstance().getSdkConfig().getSettings().getLoadTextColor();
            leadFlameColor = AdSdkController.getInstance().getSdkConfig().getSettings().getLoadFrameColor();
        }
        // Color.parseColor throws IllegalArgumentException on an unknown string, so config colours
        // must be valid colour strings.
        int bgColor = Color.parseColor(transBgColor);
        int progColor = Color.parseColor(transProgColor);
        int textColor = Color.parseColor(leadTextColor);
        int borderColor = Color.parseColor(leadFlameColor);
        webview.putExtra("transType", transType);
        webview.putExtra("transBgColor", bgColor);
        webview.putExtra("transProgColor", progColor);
        webview.putExtra("load_text_color_value", textColor);
        webview.putExtra("load_frame_color_value", borderColor);
        // Needed because the context may not be an Activity.
        webview.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(webview);
    }

    /**
     * Fills the banner with recommendation offers. Selecting one prepares its scene, level and
     * session id, ends this play, shows the chosen offer, finishes this screen and reports the
     * close and the click.
     */
    public void showRecoverList() {
        if (bannerView == null) {
            return;
        }

        final SaveSceneAdapter adapter = new SaveSceneAdapter(this, recoverOffers, bannerView.getOrientation());
        bannerView.setAutoPlaying(true);
        adapter.setOnItemClickListener(new SaveSceneBannerView.OnIndicatorChangeListener() {
            @Override
            public void onIndicatorChanged(int position, int itemNum) {
                // The position indexes the static list, so it must match the adapter built from
                // the same list.
                AdOffer adOffer = WebviewActivity.recoverOffers.get(position);
                adOffer.getOffer().setShowRecoverList(true);
                Offer offer = adOffer.getOffer();
                offer.setScenes(scene + "");
                // Example: counter 4 gives level "05"; any level above 99 is stored as "99".
                int level = ImpressionDataBuilder.getCounter() + 1;
                offer.setLevel(String.format(Locale.CHINA,"%02d", level > 99 ? 99 : level));
                if (offerBean != null) {
                    offer.setSessionIdBeforeAppendScenesAndLevel(offerBean.getSessionIdBeforeAppendScenesAndLevel());
                    // The new offer's session id is this show's base + scene + level; example
                    // "abc" + "6" + "05" gives "abc605".
                    offer.setNewSessionId(offerBean.getSessionIdBeforeAppendScenesAndLevel() + offer.getScenes() + offer.getLevel());
                }
                try {
                    // Failures while ending this play are ignored so the chosen offer is still
                    // shown.
                    endPlay(false);
                }catch (Exception e) {}

                adOffer.show(WebviewActivity.this, placementId, false, "", 0, 0, orientation, showType, 2, AdSdkController.getInstance().adHelper.filterRecoverOffers(adOffer.getOffer()));
                // The play WebView is returned to the pool before this screen finishes.
                WebViewPool.release(playWebView);
                if (!isFinishing()) {
                    finish();
                }
                reportEndCardClose();
                AdSdkController.getInstance().onAdClosedEvent(placementId, campaignId, offerId, amount, sessionId, oldSessionId, "3", rewardGranted, playFinished, true, showType, videoType, null, expData, offerBean, buildPlacementConfig());

                // This activity's session id is rebuilt from the current scene and level for the
                // log below.
                updateSessionId();
                JSONObject logData = CommonParams.getInstance().buildCommonJson();
                try {
                    if(offer != null) {
                        logData.put("session_id", offer.getNewSessionId());
                    }
                    logData.put("scenes", scene);
                    logData.put("level", level);
                    logData.put("campaignid", "" + campaignId);
                    logData.put("offerid", "" + offerId);
                    logData.put("item_num", itemNum);
                    logData.put("placement_id", "100");
                    logData.put("position", orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? "1" : "2");
                    if(offerBean != null) {
                        logData.put("leadvideo_flag", offerBean.getIge_leadvideo_flag());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AdSdkController.getInstance().reportRecoverClick(logData, placementId, 13, "recoverlistclick");
                // Counts the pick so the next selection gets the next level.
                ImpressionDataBuilder.incrementCounter();
            }
        });
        bannerView.setAdapter(adapter);
    }

    /**
     * Called when the page ends play before the reward. It freezes play time, ends the countdown,
     * lets the user close, and shows the end-card WebView; once the reward is granted it does
     * nothing.
     */
    public void onTrailEnded() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        requestIgeExp();
                        if (rewardGranted == false) {
                            canClose = true;
                            forceEnded = true;
                            rewardGranted = false;
                            if (rightCountDown != null) {
                                // Play time must be read before end() and cancle() change the
                                // countdown.
                                endedPlayTime = getPlayTime();
                                rightCountDown.end();
                                rightCountDown.cancle();
                            }

                            if (centerCountDown != null) {
                                centerCountDown.setVisibility(View.INVISIBLE);
                                playWebView.setVisibility(View.INVISIBLE);
                                endCardWebView.setVisibility(View.VISIBLE);
                                hideRecoverWebView();
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });
        } catch (NullPointerException e) {
        }
    }

    /**
     * Stops the page's trail and pauses the close countdown. Only with sejumpFlag and a granted
     * reward does it go further: show the end card if the offer asks for one, otherwise report the
     * close, send an offer click with type "8" and finish. It does nothing after a forced end.
     */
    public void endPlay(final boolean sejumpFlag) {
        if (forceEnded) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopTrail();
                if (jsBridge != null) {
                    jsBridge.quit("");
                }
                if (rightCountDown != null) {
                    rightCountDown.pause();
                }

                if (sejumpFlag && rewardGranted) {
                    if(rightCountDown != null) {
                        rightCountDown.setVisibility(View.INVISIBLE);
                    }
                    if (offerBean != null && offerBean.getIf_show_endcard() == 1) {
                        showEndCard(false);
                    } else {
                        reportClose();
                        AdSdkController.getInstance().handleOfferClick("", placementId, campaignId, offerId, clickUrl, appStoreUrl, videoType, "8",getFinalJumpUrl(),"3",true, showType, sessionId, oldSessionId, isRewarded(), payloadObject, payloadJson, getPlayTime()+"", buildPlacementConfig(), offerBean);
                        finish();
                    }
                }

            }
        });
    }

    /**
     * Collects the play's state for close and click reports: play time, lead-video flags, reward
     * state from loadResult, scene, recommendation-list counters and reason, fail count and
     * lead-content flags.
     */
    public PlacementConfig buildPlacementConfig() {
        PlacementConfig placementConfig = new PlacementConfig();
        placementConfig.setPlayTime(getPlayTime() + "");
        placementConfig.setPlayState("1");
        placementConfig.setLeadVideoRollFlag(leadVideoValid ? "0" : "-1");
        if (offerBean != null) {
            placementConfig.setLeadVideoFlag(offerBean.getIge_leadvideo_flag() + "");
        }
        placementConfig.setLeadVideoEndFlag(leadVideoEndFlag);
        // Reward state: loadResult "1" or "2" gives "1", "3" gives "2", anything else "3"; "1"
        // also resets the stored recommendation view count.
        if (TextUtils.equals(loadResult, "1")) {
            placementConfig.setRewardState("1");
            ImpressionDataBuilder.setRecoverListViewCount(getContext(),0);
        } else if (TextUtils.equals(loadResult, "2")) {
            placementConfig.setRewardState("1");
        } else if (TextUtils.equals(loadResult, "3")) {
            placementConfig.setRewardState("2");
        } else {
            placementConfig.setRewardState("3");
        }

        placementConfig.setScenes(String.valueOf(scene));
        placementConfig.setRecoverViewCount(ImpressionDataBuilder.getRecoverListViewCount(getContext()) + "");
        placementConfig.setRecoverSlideCount(ImpressionDataBuilder.getRecoverListSlideCount(getContext()) + "");
        // With no scene the list reason is 4 by default; 1 if the offer does not show the list,
        // else 3 if hidden, else 2 if cancelled. A set scene reports "0".
        if (scene == 0) {
            int reason = 4;
            if (offerBean != null && !offerBean.isShowRecoverList()) {
                reason = 1;
            } else if (recoverListHidden) {
                reason = 3;
            } else if (recoverListCancelled) {
                reason = 2;
            }
            placementConfig.setRecoverListState(reason + "");
        } else {
            placementConfig.setRecoverListState("0");
        }
        if (offerBean != null) {
            placementConfig.setFailCount(offerBean.getIge_prefail());
        }
        placementConfig.setShowLeadContent(showLeadContent);
        placementConfig.setLeadContentShown(leadContentShown);
        placementConfig.setLeadContentFlag(leadContentFlag);
        return placementConfig;
    }

    /**
     * Seconds played as counted by the close countdown, or the frozen value after a forced end; 0
     * when there is no countdown.
     */
    public int getPlayTime() {
        int currentCostValue = 0;
        if (rightCountDown != null) {
            if (forceEnded) {
                currentCostValue = endedPlayTime;
            } else {
                if(rightCountDown != null) {
                    currentCostValue = rightCountDown.getCurrentCostValue();
                }
            }

            // 减去引导视频已播放的秒数
            if (leadVideoFlag == 1) {
                // Flag 1 subtracts the lead video's seconds; example: cost 40 and position 12 500
                // ms gives 40 − 12 = 28. A negative position uses the duration.
                int time = (videoPosition < 0 ? videoDuration : videoPosition);
                currentCostValue = currentCostValue - time / 1000;
            }
        }
        return currentCostValue;
    }

    /**
     * Checked by the delayed recommendation-list task and reported as reason 2.
     */
    public boolean recoverListCancelled = false;

    /**
     * Stops a pending delayed recommendation list and records that it was cancelled.
     */
    public void cancelRecoverList() {
        recoverListCancelled = true;
        if (recoverTimer != null) {
            recoverTimer.cancel();
        }
    }

    /**
     * Static map from offer id to final jump URL, filled by getFinalJumpUrl.
     */
    public static HashMap<String, String> offerJumpUrls = new HashMap<>();

    /**
     * Set by onTrailEnded and by showEndCard(false) with a granted reward; until then the close
     * handlers do not finish the ad.
     */
    private boolean canClose = false;
    private long endCardShowTime;
    private boolean openedContainer;

    /**
     * With true it loads the local HTML end card, still hidden, and binds its bridge. With false
     * and a reward it allows closing, shows the close button after a delay, and reveals the HTML
     * end card with the recommendation list. Without the HTML file it shows the native end card
     * instead.
     */
    public void showEndCard(final boolean sejumpFlag) {
        // The preload call hides the end-card WebView; only the display call records the show time
        // for reportEndCardClose.
        if (sejumpFlag) {
            if (endCardWebView != null) {
                endCardWebView.setVisibility(View.INVISIBLE);
            }
        } else {
            endCardShowTime = System.currentTimeMillis();
        }

        if (!sejumpFlag && rewardGranted) {
            centerCountDown.setVisibility(View.INVISIBLE);
            privacyView.setVisibility(View.VISIBLE);
            recoverListCancelled = false;
            canClose = true;
            int duration = 1;

            if (AdSdkController.getInstance() != null && AdSdkController.getInstance().getSdkConfig() != null
                    && AdSdkController.getInstance().getSdkConfig().getSettings() != null) {
                duration = AdSdkController.getInstance().getSdkConfig().getSettings().getEndCardCloseDelay();
            }
            // Example: an end-card close delay of 2 shows the close button after 2 000 ms; the
            // default is 1 second.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (rightCountDown != null) {
                                rightCountDown.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    cancel();
                }
            }, duration * 1000);
        }
        // Example: end card id "e1" gives ".../localEndcard/e1/data/e1.html"; the file's existence
        // selects the HTML end card over the native one.
        final String htmlPath = StorageUtils.getStoragePath(this, "localEndcard") + "/" + endCardId + "/data/" + endCardId + ".html";
        File endCardFile = null;
        if (!TextUtils.isEmpty(htmlPath)) {
            endCardFile = new File(htmlPath);
        }
        if (endCardFile != null && endCardFile.exists()) {
            SenLogger.d("ListenersWrapper", "  endcard exists ");
            // Records that the cached end-card archive was used now.
            CacheEndcardBean cacheEndcard = new CacheEndcardBean();
            cacheEndcard.setCoverPath(StorageUtils.getStoragePath(this, "localEndcard") + "/" + endCardId + "/data.zip");
            cacheEndcard.setUpdateTime(System.currentTimeMillis()+"");
            DataBaseStorage.getInstance(this).inserOrUpdateEndcardCache(cacheEndcard, 2);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (rightCountDown != null && !sejumpFlag) {
                        rightCountDown.pause();
                    }
                    // Preload path: needs both WebViews; the page is loaded, and onPageFinished
                    // sends its init once.
                    if (playWebView != null && endCardWebView != null && sejumpFlag) {
                        if ((leadVideoFlag == 1) || (leadVideoFlag == 2)) {
                            playWebView.setVisibility(View.VISIBLE);
                        } else {
                            playWebView.setVisibility(View.VISIBLE);
                        }
                        SenLogger.d(logTag, "  endcard show and isInit " + sejumpFlag);
                        // Bridge named "EndcardJsInterface" carries the click parameters, so
                        // clicks inside the end card report like native clicks.
                        endCardJs = new WebJsBridge(WebviewActivity.this, clickUrl, appStoreUrl, placementId, campaignId, offerId, getFinalJumpUrl(),"3",true, showType, videoType, sessionId,oldSessionId, isRewarded(), payloadObject, payloadJson, offerBean);
                        endCardWebView.addJavascriptInterface(endCardJs, "EndcardJsInterface");
                        endCardWebView.setWebViewClient(new WebViewClient() {

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView webView, String str) {
                                SenLogger.d("WebviewActi", "overriding loading = " + str);
                                return AdSdkController.loadInPlace(webView, str);
                            }

                            @Override
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);
                                SenLogger.d("WebviewActi", "onPageFinished url = " + url);
                                if (endCardLoaded == false) {
                                    endCardLoaded = true;
                                    initEndCardPage();
                                }
                            }
                        });
                        endCardWebView.loadUrl("file://" + htmlPath);
                    } else if (playWebView != null && endCardWebView != null && rewardGranted) {
                        // Display path: shows the end card, hides the play page, video layer and
                        // container, and cancels the close countdown.
                        nativeEndCardShown = false;
                        SenLogger.d("ListenersWrapper", "show EndCard ");
                        endCardWebView.setVisibility(View.VISIBLE);
                        hideRecoverWebView();
                        videoLayout.setVisibility(View.INVISIBLE);
                        if (webViewLayout != null) {
                            webViewLayout.setVisibility(View.INVISIBLE);
                        }

                        addViewLayout.setVisibility(View.INVISIBLE);
                        playWebView.setVisibility(View.INVISIBLE);

                        if (rightCountDown != null) {
                            rightCountDown.cancle();
                        }

                        // After the recover countdown finished, the list waits the config's
                        // recommendation delay (3 s by default) and uses scene 8/7; before that it
                        // shows at once with scene 6/5.
                        if (recoverTimeUp) {
                            if (offerBean != null) {
                                if (offerBean.getRecoverlist_endcard() == 1 && offerBean.isShowRecoverList()) {
                                    // 延时展示推荐列表
                                    recoverTimer = new Timer();
                                    int duration = AdSdkController.getInstance().isConfigReady() ? AdSdkController.getInstance().getSdkConfig().getSettings().getRecoverListDelay() : 3;
                                    recoverTimer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The list is skipped when cancelled in the meantime
                                                    // or when the screen is closing.
                                                    if (!recoverListCancelled && !isFinishing()) {
                                                        scene = orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? 8 : 7;
                                                        showRecoverList();
                                                        bannerWrapper.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            });
                                        }
                                    }, duration * 1000);
                                } else {
                                    bannerWrapper.setVisibility(View.GONE);
                                    // The list counts as hidden only when the offer did not enable
                                    // it on the end card.
                                    recoverListHidden = offerBean.getRecoverlist_endcard() != 1;
                                }
                            }

                        } else {
                            if (offerBean != null) {
                                if (offerBean.getRecoverlist_endcard() == 1 && offerBean.isShowRecoverList()) {
                                    scene = orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? 6 : 5;
                                    showRecoverList();
                                    bannerWrapper.setVisibility(View.VISIBLE);
                                } else {
                                    bannerWrapper.setVisibility(View.GONE);
                                    recoverListHidden = offerBean.getRecoverlist_endcard() != 1;
                                }
                            }
                        }
                        // The stored recommendation view count starts at 0 for this end card.
                        ImpressionDataBuilder.setRecoverListViewCount(getContext(),0);
                    }
                    enterImmersiveMode();
                }
            });

            return;
        }
        // Native end card: it shows only when that view is not visible yet, and only on the
        // display call with a reward.
        setSkipEnabled(true);
        bannerWrapper.setVisibility(View.GONE);
        hideRecoverWebView();
        if (endCardContainer != null && endCardContainer.getVisibility() != View.VISIBLE) {
            if (!sejumpFlag && rewardGranted) {
                nativeEndCardShown = true;
                if (rightCountDown != null && !sejumpFlag) {
                    rightCountDown.pause();
                }
                loadImage(coverUrl, coverImage);
                loadImage(iconUrl, iconImage);
                AnimationSet animationSet = new AnimationSet(true);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1.0f);
                // The native end card fades in over 1.5 s.
                alphaAnimation.setDuration(1500);
                animationSet.addAnimation(alphaAnimation);
                endCardContainer.setVisibility(View.VISIBLE);
                endCardContainer.startAnimation(animationSet);
            }
        }
    }

    /**
     * Reports the end card's close. Skip codes are "1"/"0" when skipping is enabled and "0"/"1"
     * otherwise, both "2" for the native card; the return code is 0 after a direct return and 1
     * otherwise.
     */
    public void reportEndCardClose() {
        if(endCardJs != null) {
            // After a direct return the end card's image is disabled; otherwise it follows the
            // rewarded flag.
            endCardJs.setImageEnabled(directReturn ? false : isRewarded());
        }
        PlacementConfig placementConfig = buildPlacementConfig();
        placementConfig.setEndcardFlag(endCardReady ? 1 : 0);
        String lp = isSkipEnabled() ? "1" : "0";
        String llp = isSkipEnabled() ? "0" : "1";
        AdSdkController.getInstance().reportEndCardClose(placementId, eventType, offerId, campaignId, sessionId, nativeEndCardShown ? "2" : lp, nativeEndCardShown ? "2" : llp, directReturn ? 0 : 1, videoType, endCardShowTime, placementConfig);
    }


    /**
     * Sends the end-card page its content on the UI thread: button text and colours, shop picture,
     * icon, cover, title, score, description and downloads.
     */
    public void initEndCardPage() {
        if (endCardWebView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject init = new JSONObject();
                        JSONObject ad = new JSONObject();
                        ad.put("cta_text", "" + endBtnText);
                        ad.put("cta_text_col", "" + endBtnTextColor);
                        ad.put("cta_back_col", "" + endBtnBgColor);
                        ad.put("cta_edge_col", "" + endBtnEdgeColor);
                        // An empty value or the text "null" in any case sends an empty picture.
                        if (TextUtils.isEmpty(endShopPic) || TextUtils.equals(endShopPic.toLowerCase(), "null")) {
                            ad.put("cta_pic", "");
                        } else {
                            ad.put("cta_pic", "" + endShopPic);
                        }

                        // The local file is used only if it exists and its download task reports
                        // loaded; otherwise the remote URL is sent.
                        if (FileUtils.exists(iconPath) && iconTask.isLoaded()) {
                            ad.put("icon", "file:///" + iconPath);
                        } else {
                            ad.put("icon", iconUrl);
                        }

                        if (FileUtils.exists(coverPath) && coverTask.isLoaded()) {
                            ad.put("cover", "file:///" + coverPath);
                        } else {
                            ad.put("cover", coverUrl);
                        }

                        // Apostrophes in title and description are replaced before embedding.
                        ad.put("title", gameName != null ? gameName.replace("'", "s%0") : "");
                        ad.put("star", gameScore);
                        ad.put("desc", gameInfo != null ? gameInfo.replace("'", "s%0") : "");
                        ad.put("downloads", "" + wallDownloads);
                        init.put("ad", ad);
                        // JSONObject.quote makes the data one escaped JavaScript string argument.
                        String url = "javascript:init(" + JSONObject.quote(init.toString()) + ")";
                        SenLogger.d("WebviewAct", "start:" + url);
                        endCardWebView.loadUrl(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * 初始化原生 EndCard
     */
    private void initEndCardViews() {
        // Finds the native end-card views, fills icon, cover, title and score, wires both click
        // targets to an offer click of type "3", sets the stars and configures the end-card
        // WebView. The container starts invisible until showEndCard reveals it.
        endCardContainer = findViewById(R.id.sdk_rl_endcard_container);
        starContainer = findViewById(R.id.sdk_endcard_ll_starcontainer);
        endCardContainer.setVisibility(View.INVISIBLE);
        coverImage = (ImageView) findViewById(R.id.sdk_endcard_iv_cover);
        SenLogger.e(logTag, "iv_conver tag =" + coverImage.getTag());
        iconImage = (ImageView) findViewById(R.id.sdk_endcard_iv_icon);
        titleText = (TextView) findViewById(R.id.sdk_endcard_tv_title);

        scoreText = (TextView) findViewById(R.id.sdk_endcard_tv_score);
        downloadButton = (Button) findViewById(R.id.sdk_endcard_btn_download);
        star0 = (ImageView) findViewById(R.id.sdk_endcard_iv_start0);
        star1 = (ImageView) findViewById(R.id.sdk_endcard_iv_start1);
        star2 = (ImageView) findViewById(R.id.sdk_endcard_iv_start2);
        star3 = (ImageView) findViewById(R.id.sdk_endcard_iv_start3);
        star4 = (ImageView) findViewById(R.id.sdk_endcard_iv_start4);

        loadImage(iconUrl, iconImage);
        loadImage(coverUrl, coverImage);
        titleText.setText("" + gameName);
        scoreText.setText("" + gameScore);

        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdSdkController.getInstance().handleOfferClick("", placementId, campaignId, offerId, clickUrl, appStoreUrl, videoType, "3",getFinalJumpUrl(),"3",true, showType, sessionId, oldSessionId, isRewarded(), payloadObject, payloadJson, getPlayTime()+"", buildPlacementConfig(), offerBean);
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdSdkController.getInstance().handleOfferClick("", placementId, campaignId, offerId, clickUrl, appStoreUrl, videoType, "3",getFinalJumpUrl(),"3",true, showType, sessionId, oldSessionId, isRewarded(), payloadObject, payloadJson, getPlayTime()+"", buildPlacementConfig(), offerBean);
            }
        });
        // gameScore is "4", "4.5" or "5" after formatScore; a failed parse leaves 0. Stars: 5
        // gives five full, 4.5 gives four full and a half, anything else four full and the fifth
        // hidden.
        starScore = 0;
        try {
            starScore = Float.parseFloat(gameScore);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (starScore >= 5) {
            star0.setImageResource(R.drawable.sdk_star_full);
            star1.setImageResource(R.drawable.sdk_star_full);
            star2.setImageResource(R.drawable.sdk_star_full);
            star3.setImageResource(R.drawable.sdk_star_full);
            star4.setImageResource(R.drawable.sdk_star_full);
            star4.setVisibility(View.VISIBLE);
        } else if (starScore >= 4.5) {
            star0.setImageResource(R.drawable.sdk_star_full);
            star1.setImageResource(R.drawable.sdk_star_full);
            star2.setImageResource(R.drawable.sdk_star_full);
            star3.setImageResource(R.drawable.sdk_star_full);
            star4.setImageResource(R.drawable.sdk_star_half);
            star4.setVisibility(View.VISIBLE);
        } else {
            star0.setImageResource(R.drawable.sdk_star_full);
            star1.setImageResource(R.drawable.sdk_star_full);
            star2.setImageResource(R.drawable.sdk_star_full);
            star3.setImageResource(R.drawable.sdk_star_full);
            star4.setImageResource(R.drawable.sdk_star_empty);
            star4.setVisibility(View.INVISIBLE);
        }


        // Outside landscape the cover height is set to the screen width, making it square.
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            ViewGroup.LayoutParams lp = coverImage.getLayoutParams();
            lp.height = context.getResources().getDisplayMetrics().widthPixels;
            coverImage.setLayoutParams(lp);
        }

        WebSettings webSettings = endCardWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The end-card page gets no DOM storage or app cache, unlike the play page; from API 21 it
        // may mix plain and secure content.
        webSettings.setDomStorageEnabled(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= 21) {
            endCardWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    /**
     * Advances the loading bar by 1 every 50 ms after a 100 ms wait. Starting from 3 it reaches 91
     * about 4.45 s later, and the next tick cancels the timer; the page's real start hides the
     * mask.
     */
    private void startLoadingProgress() {
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (loadingBar.getProgress() < 100) {
                    if (loadingBar.getProgress() <= 90) {
                        int newProgress = loadingBar.getProgress();
                        newProgress = newProgress + 1;
                        loadingBar.setProgress(newProgress);
                    } else {
                        progressTimer.cancel();
                    }
                }
            }
        }, 100, 50);
    }

    /**
     * Starts the no-ad timer once: countdownSeconds from config or 15. If nothing cancels it
     * first, it stops the trail, stores the impression flag 1, stops the mask video and asks the
     * page for its data.
     */
    public void startNoAdTimer() {
        SenLogger.d("IGEJsInterface", "init NoAdTimer");
        // The impression flag is reset to 0 each call; only the timer's onFinish sets it to 1.
        PrefsUtils.putInt(this, "Impression", 0);
        if (noAdTimer == null) {
            if (AdSdkController.getInstance().isConfigReady()) {
                countdownSeconds = AdSdkController.getInstance().getSdkConfig().getSettings().getIgeTimeout();
            }
            SenLogger.d("IGEJsInterface", "init NoAdTimer countdown=" + countdownSeconds);
            noAdTimer = new CountDownTimer(countdownSeconds * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    SenLogger.d("IGEJsInterface", "init NoAdTimer onFinish");
                    stopTrail();
                    PrefsUtils.putInt(WebviewActivity.this, "Impression", 1);
                    stopMaskVideo();
                    requestIgeData();
                }
            };
            noAdTimer.start();
        }
    }


    /**
     * Asks the page for its data; the page's response is handled outside this method.
     */
    public void requestIgeData() {
        if (playWebView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String url = "javascript:senSDK.getIgeData()";
                    SenLogger.d("ListenersWrapper", "IGEJsInterface" + url);
                    playWebView.loadUrl(url);
                }
            });
        }
    }

    /**
     * Asks the page for experiment data; close, end and disconnect paths call it first so expData
     * can be filled.
     */
    public void requestIgeExp() {
        if (playWebView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String url = "javascript:senSDK.getIgeExp()";
                    SenLogger.d("ListenersWrapper", "getIgeExp" + url);
                    playWebView.loadUrl(url);
                }
            });
        }
    }

    /**
     * Starts the page's video; skipped when the screen is closing.
     */
    public void playIgeVideo() {
        if (playWebView != null && !isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String url = "javascript:senSDK.videoPlay()";
                    SenLogger.d(WebConstants.TAG, "videoPlay" + url);
                    playWebView.loadUrl(url);
                }
            });
        }

    }

    /**
     * Runs in the branch without a preloaded WebView: an online URL with an offer type other than
     * 4 hands play to the online container, anything else goes straight to onTrailEnd.
     */
    public void checkOnlinePlay() {
        if (!TextUtils.isEmpty(onlineUrl) && offerBean != null && offerBean.getOfferType() != 4) {
            if (noAdTimer != null) {
                noAdTimer.cancel();
            }
            detachPlayWebView();

            WebViewContainerActivity.startIveContainer(this, placementId, onlineUrl, offerBean,
                    amountIcon, pointX, pointY, orientationFrom, showType, 0, clickTime, recoverOffers);
            openedContainer = true;

            finish();
            overridePendingTransition(0, 0);
        } else {
            onTrailEnd();
        }
    }


    /**
     * Ends play once: hides the video layer, loading mask and play page and pauses the countdown.
     * With a local HTML end card it grants the reward and shows that card; otherwise it shows the
     * no-ad dialog.
     */
    public void onTrailEnd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (videoLayout != null) {
                        videoLayout.setVisibility(View.INVISIBLE);
                    } else {
                        videoLayout = findViewById(R.id.sdk_layout_video);
                        if (videoLayout != null) {
                            videoLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // playFinished makes this run only once and also re-enables the Back key.
                if (!playFinished) {

                    requestIgeExp();

                    playFinished = true;
                    hideLoadingMask();
                    if (playWebView != null) {
                        playWebView.setVisibility(View.GONE);
                    }
                    if (rightCountDown != null) {
                        rightCountDown.pause();
                    }
                    //本地有endcard时展示endcard
                    String htmlPath = StorageUtils.getStoragePath(WebviewActivity.this, "localEndcard") + "/" + endCardId + "/data/" + endCardId + ".html";
                    File endCardFile = null;
                    if (!TextUtils.isEmpty(htmlPath)) {
                        endCardFile = new File(htmlPath);
                    }
                    // A local end card counts as a reward: flags are set and the countdown ended
                    // with its number hidden before the card is shown.
                    if (endCardFile != null && endCardFile.exists()) {
                        rewardGranted = true;
                        endCardReady = true;
                        if(rightCountDown != null) {
                            rightCountDown.setHideNumAhead(true);
                            rightCountDown.end();
                        }
                        // The preload call runs only when the page never connected; the display
                        // call always follows.
                        if (!connectSucceeded) {
                            showEndCard(true);
                        }
                        showEndCard(false);
                        return;
                    }
                    if (endCardWebView != null) {
                        endCardWebView.setVisibility(View.INVISIBLE);
                    }

                    // No-ad dialog scene: 2 in portrait, 1 in landscape.
                    scene = orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? 2 : 1;
                    final long startTime = System.currentTimeMillis();

                    DialogHelper.showNoAdDialog(WebviewActivity.this, iconUrl, starScore, gameName,
                            showType, placementId, loadResult, recoverOffers, orientation, scene, offerBean, new DialogHelper.DialogCallback() {

                                @Override
                                public void onShown() {
                                }

                                @Override
                                public void onDismissed() {
                                    scene = 0;
                                }

                                @Override
                                public void onQuit(Object... args) {
                                    // Quit from the no-ad dialog reports the close with
                                    // interruptData, then finishes.
                                    videoPaused = false;
                                    endPlay(false);
                                    PlacementConfig placementConfig = buildPlacementConfig();
                                    AdSdkController.getInstance().onAdClosedEvent(placementId, campaignId, offerId, amount, sessionId, oldSessionId, "3", rewardGranted, playFinished,
                                            true, showType, videoType, interruptData, expData, offerBean, placementConfig);

                                    AdSdkController.getInstance().reportDialogClose(placementId, eventType,offerId, campaignId, sessionId, videoType, startTime, placementConfig);
                                    notifyAdClose();
                                    refreshOfferCache();
                                    finish();
                                    overridePendingTransition(0, 0);
                                }

                                @Override
                                public void onViewClick(View view, int position) {
                                    AdSdkController.getInstance().handleOfferClick("", placementId, campaignId, offerId, clickUrl, appStoreUrl, videoType, String.valueOf(position), getFinalJumpUrl(),"3",true, showType, sessionId, oldSessionId, isRewarded(), payloadObject, payloadJson, getPlayTime()+"", buildPlacementConfig(), offerBean);

                                    PlacementConfig placementConfig = buildPlacementConfig();
                                    AdSdkController.getInstance().reportDialogClose(placementId, eventType,offerId, campaignId, sessionId, videoType, startTime, placementConfig);
                                }

                                @Override
                                public void onConfirm() {

                                }

                                @Override
                                public void onRecoverItemClick() {
                                    PlacementConfig placementConfig = buildPlacementConfig();
                                    AdSdkController.getInstance().reportDialogClose(placementId, eventType,offerId, campaignId, sessionId, videoType, startTime, placementConfig);
                                    AdSdkController.getInstance().onAdClosedEvent(placementId, campaignId, offerId, amount, sessionId,oldSessionId, "3", rewardGranted, playFinished, true, showType, videoType, null, expData, offerBean, buildPlacementConfig());
                                    WebViewPool.release(playWebView);
                                }

                                @Override
                                public void onBannerStatus(int sceneChange, boolean isChange) {
                                    scene = sceneChange;
                                    recoverListHidden = isChange;
                                }
                            });
                }
            }
        });
    }

    public long getClickDelay() {
        return clickDelay;
    }

    public Offer getOffer() {
        return offerBean;
    }

    /**
     * Records when the page connected, so onDisconnect can measure preload time up to that moment.
     */
    public void onConnected() {
        connectedTime = System.currentTimeMillis();
    }

    /**
     * Makes onError and onInterruptTimeout report at most one of them; onDisconnect sets it but
     * always reports.
     */
    boolean errorReported = false;

    /**
     * Reports the first error: records loadResult "2", sends an interrupt with reason "2" and an
     * error report whose data is the page's JSON with each value URL-encoded.
     */
    public void onError(String err) {
        if (errorReported) {
            return;
        }
        errorReported = true;
        loadResult = "2";
        // Example: load start at 1 000 ms and error at 4 500 ms gives a preload time of 3 500 ms.
        long preload_time = System.currentTimeMillis() - loadStartTime;
        long error = System.currentTimeMillis();
        SenLogger.d("interrupt"," OnError preload_time  " + preload_time);
        EventTracker.getInstance(this).reportInterrupt(placementId, ImpressionDataBuilder.getShowUuid(this, showType, placementId), offerId, "3", sessionId, "2", preload_time, error, videoType,ImpressionDataBuilder.getNetworkType(this));
        JSONObject errorObject = encodeJson(err);
        OfferInfo offerInfo = buildOfferInfo();
        offerInfo.setTimestamp(error);
        offerInfo.setReason("2");
        offerInfo.setIgeData(errorObject.toString());
        offerInfo.setStartTime(preload_time);
        offerInfo.setEndTime(0L);
        // Preload status comes from the "isPreLoad" preference, which onCreate sets to false.
        offerInfo.setPreloadStatus(ImpressionDataBuilder.getPrefBoolean(context,"isPreLoad", false) ? 1 : 0);
        if (offerBean != null) {
            offerInfo.setPrefail(offerBean.getIge_prefail());
        }
        ErrorData data = new ErrorData(offerInfo);
        AdSdkController.getInstance().reportError(placementId, data, true, showType, videoType);
    }

    /**
     * Builds the shared base of every error report: ids, session, lead-video and lead-content
     * state, ping data, client timeline, exp data and the offer.
     */
    public OfferInfo buildOfferInfo() {
        OfferInfo offerInfo = new OfferInfo();
        offerInfo.setCampaignId(campaignId);
        offerInfo.setPlacementId(placementId);
        offerInfo.setAdType("3");
        offerInfo.setAppId(AdSdkController.getInstance().getAppId());
        offerInfo.setSessionId(sessionId);
        offerInfo.setOfferId(offerId);
        offerInfo.setOldSessionId(oldSessionId);
        offerInfo.setVideoType(videoType);
        offerInfo.setLeadVideoState(leadVideoValid ? 0 : 1);
        offerInfo.setPingDone(DeviceInfo.isPingDone());
        offerInfo.setDeviceIp(DeviceInfo.getIp());
        offerInfo.setElapsedTime(clickDelay);
        offerInfo.setWebsdkVersion(PrefsUtils.getString(this, "android_debug_", ""));
        StringBuffer virtualMachineCount = new StringBuffer();
        // Ping results are joined with a trailing comma; example values "a" and "b" give "a,b,".
        for (Map.Entry entry : DeviceInfo.pingResults.entrySet()) {
            virtualMachineCount.append((String) entry.getValue());
            virtualMachineCount.append(",");
        }
        offerInfo.setPingResults(virtualMachineCount.toString());
        offerInfo.setClientInfo(WebViewPool.timeline);
        if (offerBean != null) {
            offerInfo.setLeadVideoFlag(offerBean.getIge_leadvideo_flag()+"");
        }
        offerInfo.setShowUuid(eventType);
        // "1" when WebViewPool holds a preloaded WebView at report time.
        offerInfo.setJsPreloaded(WebViewPool.getPreloadedWebView() != null ? "1" : "0");
        offerInfo.setLeadVideoRollFlag(leadVideoValid ? "0" : "-1");
        offerInfo.setLeadVideoEndFlag(leadVideoEndFlag);
        offerInfo.setLeadVideoStartCost(leadVideoStartCost);
        offerInfo.setExpData(expData);
        offerInfo.setOffer(offerBean);

        offerInfo.setLeadContentFlag(leadContentFlag);
        offerInfo.setLeadContentShown(leadContentShown);
        return offerInfo;
    }

    /**
     * Set by onDisconnect; onInterruptTimeout reports broadcastTime as the end time, which stays 0
     * unless a disconnect came first.
     */
    long preloadTime = 0;
    long broadcastTime = 0;

    /**
     * Reports a disconnect even if an error was already reported, records loadResult "3", and
     * sends disconnect and interrupt events plus an error report.
     */
    public void onDisconnect(String err) {
        errorReported = true;
        loadResult = "3";
        // Preload time ends at the connect time if the page connected, otherwise now; example:
        // start 1 000, connected 3 000 gives 2 000.
        if (connectedTime > 0) {
            preloadTime = connectedTime - loadStartTime;
        } else {
            preloadTime = System.currentTimeMillis() - loadStartTime;
        }
        // Seconds of play already counted by the close countdown.
        broadcastTime = rightCountDown != null ? rightCountDown.getCurrentCostValue() : 0;
        long disconnect = System.currentTimeMillis();
        EventTracker.getInstance(this).reportDisconnect(placementId, ImpressionDataBuilder.getShowUuid(this, showType, placementId), offerId, ImpressionDataBuilder.getNetworkType(this), "3", videoType, sessionId, broadcastTime,rewardGranted ? 1 : 0);
        SenLogger.d("ListenersWrapper", " Disconnect preload_time  " + preloadTime + "  broadcast_time  " + broadcastTime);
        EventTracker.getInstance(this).reportInterrupt(placementId, ImpressionDataBuilder.getShowUuid(this, showType, placementId), offerId, "3", sessionId, "3", preloadTime, disconnect, videoType,ImpressionDataBuilder.getNetworkType(this));
        JSONObject disconnectObject = encodeJson(err);
        final OfferInfo offerInfo = buildOfferInfo();
        offerInfo.setTimestamp(disconnect);
        offerInfo.setReason("3");
        offerInfo.setIgeData(disconnectObject.toString());
        offerInfo.setStartTime(preloadTime);
        offerInfo.setEndTime(broadcastTime);
        offerInfo.setPreloadStatus(ImpressionDataBuilder.getPrefBoolean(context,"isPreLoad",false) ? 1 : 0);
        if (offerBean != null) {
            offerInfo.setPrefail(offerBean.getIge_prefail());
        }

        // With a play WebView the error report waits 1 s so a late setExpData can be included; if
        // still empty it sends "sen_res=get_exp_timeout", encoded.
        if (playWebView != null) {
            playWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(expData)) {
                        try {
                            expData = URLEncoder.encode("sen_res=get_exp_timeout", "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    offerInfo.setExpData(expData);
                    ErrorData data1 = new ErrorData(offerInfo);
                    AdSdkController.getInstance().reportError(placementId, data1, true, showType, videoType);
                }
            }, 1000);
        } else {
            ErrorData data = new ErrorData(offerInfo);
            AdSdkController.getInstance().reportError(placementId, data, true, showType, videoType);
        }
    }

    /**
     * Reports the preload timeout once, as reason "1", with the interrupt JSON encoded by
     * encodeJson.
     */
    public void onInterruptTimeout() {
        if (errorReported) {
            return;
        }
        errorReported = true;
        long error = System.currentTimeMillis() - loadStartTime;
        long trailStart = System.currentTimeMillis();
        SenLogger.d("interrupt"," notifyInterruptByTimeout  preload_time  " + error);
        EventTracker.getInstance(this).reportInterrupt(placementId, ImpressionDataBuilder.getShowUuid(this, showType, placementId), offerId, "3", sessionId, "1", error, trailStart, videoType,ImpressionDataBuilder.getNetworkType(this));
        JSONObject errorObject = encodeJson(interruptData);
        final OfferInfo offerInfo = buildOfferInfo();
        offerInfo.setTimestamp(trailStart);
        offerInfo.setReason("1");
        offerInfo.setIgeData(errorObject.toString());
        offerInfo.setStartTime(error);
        offerInfo.setEndTime(broadcastTime);
        offerInfo.setPreloadStatus(ImpressionDataBuilder.getPrefBoolean(context,"isPreLoad",false) ? 1 : 0);
        if (offerBean != null) {
            offerInfo.setPrefail(offerBean.getIge_prefail());
        }
        ErrorData data1 = new ErrorData(offerInfo);
        AdSdkController.getInstance().reportError(placementId, data1, true, showType, videoType);
    }

    /**
     * Returns a copy of a JSON object with every value read as a string and URL-encoded; example
     * {"code":"a b"} gives {"code":"a+b"}. Empty input gives {}, and unparsable input is printed
     * and also gives {}.
     */
    private JSONObject encodeJson(String s) {
        JSONObject jsonObject = new JSONObject();
        if (TextUtils.isEmpty(s)) {
            return jsonObject;
        }
        try {
            JSONObject errorJson = new JSONObject(s);
            Iterator it = errorJson.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                String value = errorJson.getString(key);
                try {
                    jsonObject.put(key, URLEncoder.encode(value, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Cancels the no-ad timer without clearing it, so startNoAdTimer will not create another one.
     */
    public void cancelNoAdTimer() {
        if (noAdTimer != null) {
            noAdTimer.cancel();
        }
    }

    /**
     * Hides whichever loading mask is visible and cancels the no-ad timer, since the page is now
     * showing; the transition video is stopped as well.
     */
    public void hideLoadingMask() {
        if ((loadingMask != null) && (loadingMask.getVisibility() == View.VISIBLE)) {
            if (noAdTimer != null) {
                noAdTimer.cancel();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingMask != null) {
                        loadingMask.setVisibility(View.GONE);
                    }
                }
            });
        }

        if ((gameLoadingMask != null) && (gameLoadingMask.getVisibility() == View.VISIBLE)) {
            if (noAdTimer != null) {
                noAdTimer.cancel();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gameLoadingMask.setVisibility(View.GONE);
                    if (loadingVideoView != null) {
                        loadingVideoView.setVisibility(View.GONE);
                        loadingVideoView.stopPlayback();
                    }
                }
            });
        }
    }

    /**
     * Mutes the page and, if the lead-video layer is still visible, cancels the no-ad timer,
     * starts the switch to the play page and reports the guide "end" event.
     */
    public void finishLeadVideo() {
        mute();

        if ((videoLayout != null) && (videoLayout.getVisibility() == View.VISIBLE)) {
            if (noAdTimer != null) {
                noAdTimer.cancel();
            }
            final String eventType = ImpressionDataBuilder.getShowUuid(this, showType, placementId);
            showPlayView();
            AdSdkController.getInstance().reportGuideEvent(this, offerBean, placementId, eventType, "igeguide", 12, "end", "", leadVideoValid);
        }
    }


    /*
     * show webview & play video
     */
    private void showPlayView() {
        // Offers with switch-scene "1" slide the page in; all others use the circular reveal.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((videoLayout != null) && (playWebView != null) && offerBean != null) {
                    if ("1".equals(offerBean.getIge_switch_scene())) {
                        realShowView(playWebView);
                    } else {
                        revealView(playWebView);
                    }
                }
            }
        });
    }

    /**
     * Length in milliseconds of both the reveal and the slide.
     */
    int animDuration = 600;
    WebSettings recoverSettings;
    public boolean leadContentValid;
    public int     leadContentShown;

    /**
     * Circular reveal of the play page from the screen centre; when it ends, the lead video is
     * stopped, the page video starts, controls show and the video layer is removed. A view not
     * attached to a window is left unchanged.
     */
    private void revealView(final View view) {
        if ((view == null) || !ViewCompat.isAttachedToWindow(view)) {
            return;
        }

        view.setVisibility(View.VISIBLE);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;
        // Example: 1080×2340 gives a final radius of 1170 px.
        int maxRadius = Math.max(screenHeight, screenWidth) / 2;

        if (Build.VERSION.SDK_INT >= 21) {
            Animator anim
                    = ViewAnimationUtils.createCircularReveal(view, screenWidth / 2, screenHeight / 2, 0, maxRadius);
            anim.setDuration(animDuration);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopMaskVideo();
                            playIgeVideo();
                            showPlayControls();
                            try {
                                if (videoLayout != null) {
                                    videoLayout.setVisibility(View.GONE);
                                }
                            } catch (NullPointerException e) {
                            }
                        }
                    });
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            // The anticipate curve first pulls back slightly before expanding.
            anim.setInterpolator(new AnticipateInterpolator(0.5f));
            Log.i("ListenersWrapper", "动画开始");
            anim.start();
        }
    }


    /**
     * Slides the view in from the right edge; on end it runs the same handover as revealView.
     */
    public void realShowView(View show) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;
        show.setVisibility(View.VISIBLE);
        // Moves horizontally from one screen width to 0, e.g. from x 1080 to 0.
        Animation transAnimation = new TranslateAnimation(screenWidth, 0, 0, 0);
        transAnimation.setDuration(animDuration);
        transAnimation.setFillEnabled(true);
        // fillAfter keeps the view at its final position after the animation.
        transAnimation.setFillAfter(true);
        transAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopMaskVideo();
                        playIgeVideo();
                        showPlayControls();
                        try {
                            if (videoLayout != null) {
                                videoLayout.setVisibility(View.GONE);
                            }
                        } catch (NullPointerException e) {
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        show.setAnimation(transAnimation);
        show.startAnimation(transAnimation);
    }

    /* 开启玩赚页面 */
    public void showPlayControls() {
        // Shows lead content when ready, then the play page, center countdown and privacy link;
        // the privacy link is set visible again after 1.5 s if the screen is still open.
        if (leadContentReady) {
            showLeadContent();
        }
        if (playWebView != null) {
            playWebView.setVisibility(View.VISIBLE);
        }
        if (centerCountDown != null) {
            centerCountDown.setVisibility(View.VISIBLE);
        }
        if (privacyView != null) {
            privacyView.setVisibility(View.VISIBLE);
        }

        if(rightCountDown != null) {
            rightCountDown.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (privacyView != null && rightCountDown != null && !isFinishing()) {
                        privacyView.setVisibility(View.VISIBLE);
                    }
                }
            }, 1500);
        }

    }

    /**
     * Loads an image from the local cover cache when the file exists and records the cache use;
     * otherwise loads the URL directly. Empty URLs are ignored.
     */
    protected void loadImage(String url, ImageView image) {

        if (TextUtils.isEmpty(url)) {
            return;
        }
        String targetFilePath = StorageUtils.getStoragePath(context, "local_cover") + File.separator + UrlUtils.toFileName(url);
        if (FileUtils.exists(targetFilePath)) {
            FileUtils.loadImage(context, "file://" + targetFilePath, image);

            CacheRecord localCache = new CacheRecord();
            localCache.setCoverPath(targetFilePath);
            localCache.setUpdateTime(System.currentTimeMillis()+"");
            DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(localCache, 2);
        } else {
            FileUtils.loadImage(context, url, image);
        }

    }

    /**
     * 监听手机信号变化
     **/
    private class PhoneSignalListener extends PhoneStateListener {
        /**
         * Any exception from the base method is printed and ignored.
         */
        @Override
        public void onSignalStrengthChanged(int asu) {
            try {
                super.onSignalStrengthChanged(asu);
            } catch (Exception f) {
                f.printStackTrace();
            }
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            // Stores the current signal in dBm under the "ss" preference and asks SignalUtils to
            // update; a null strength and any exception are ignored.
            try {

                if (signalStrength == null) {
                    return;
                }

                super.onSignalStrengthsChanged(signalStrength);
                if (Build.VERSION.SDK_INT >= 23) {
                    signalStrength.getLevel();
                }

                //CDMA
                signalStrength.getCdmaDbm();
                signalStrength.getEvdoDbm();

                //GSM
                int asu = signalStrength.getGsmSignalStrength();

                // 99 表示未知，改用隐藏方法 getGsmSignalBar
                if (asu == 99) {
                    // The method is looked up by reflection; if the lookup or call fails, asu
                    // keeps its previous value.
                    Class<?> signalCls = signalStrength.getClass();
                    try {
                        Method mtd = signalCls.getMethod("getGsmSignalBar");
                        mtd.setAccessible(true);
                        asu = (Integer) mtd.invoke(signalStrength);
                    } catch (Exception f) {
                        f.printStackTrace();
                    }
                }
                // Standard GSM conversion: asu 15 gives −113 + 30 = −83 dBm.
                int dbm = -113 + 2 * asu;
                PrefsUtils.putInt(WebviewActivity.this, "ss", dbm);
                SignalUtils.updateSignal(WebviewActivity.this);
            } catch (Exception f) {
            }
        }
    }

    /**
     * "-1" by default; initRecoverWebView sets "3" when lead content is disabled, "2" when its
     * file is missing and "4" when its MD5 fails.
     */
    public String leadContentFlag = "-1";
    /**
     * The offer's lead-content setting; 0 disables the recover WebView.
     */
    private int showLeadContent;

    /**
     * 记录滑动的点
     */
    ArrayList<MotionEvent> motionEvents = new ArrayList<>();
    /**
     * Makes the recover page's position and init calls run on its first finished load only.
     */
    boolean                recoverPageLoaded = false;
    String                 leadContentPath;

    /**
     * 落地页触摸区域
     */
    Margins touchMargins;
    /**
     * When true, showPlayControls shows the lead content along with the play page.
     */
    public boolean leadContentReady;

    /**
     * Sets up the recover WebView with the offer's lead content: resolves the local path, checks
     * its MD5, forwards touches in the allowed area to the play page, and loads the page. When
     * lead content is off, missing or invalid, it records why in leadContentFlag.
     */
    private void initRecoverWebView(WebView webView) {
        if (webView == null || offerBean == null) {
            return;
        }
        showLeadContent = offerBean.getIs_show_lead_content();
        // Lead content turned off: flag "3" and the view hidden.
        if (showLeadContent == 0) {
            leadContentFlag = "3";
            hideRecoverWebView();
            return;
        }
        recoverSettings = webView.getSettings();
        recoverSettings.setUseWideViewPort(true);
        recoverSettings.setLoadWithOverviewMode(true);
        recoverSettings.setJavaScriptEnabled(true);
        recoverSettings.setSupportZoom(false);
        // Uses cached resources when present and only goes to the network otherwise.
        recoverSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        recoverSettings.setDomStorageEnabled(true);
        /*set cache path*/
        String cacheDirPath = getCacheDir().getAbsolutePath();
        recoverSettings.setAppCachePath(cacheDirPath);
        recoverSettings.setAllowFileAccess(true);
        recoverSettings.setAppCacheEnabled(true);
        recoverSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= 17) {
            recoverSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        // The page gets a bridge named "recoverInterface".
        webView.addJavascriptInterface(new WebviewJsBridge(this), "recoverInterface");

        String createId = offerBean.getCreativeid();
        String leadUrl = offerBean.getLead_content_url();
        String urlDecode = UrlUtils.toFileName(leadUrl);
        // For a zip URL, the extension is removed and the path points to index.html in the
        // unpacked folder; example: name "pack.zip" gives ".../<creative id>/pack/index.html".
        if(leadUrl != null && leadUrl.endsWith(".zip")) {
            if (!TextUtils.isEmpty(urlDecode)) {
                int f = urlDecode.lastIndexOf("."); //去掉扩展名作为解压目录名
                if (f >= 0 && f < urlDecode.length()) {
                    urlDecode = urlDecode.substring(0, f);
                }

            }
            //定位到index.html文件的路径
            leadContentPath = StorageUtils.getStoragePath(this, "localLeadContent") + "/" + createId + "/" + urlDecode + "/index.html";
        } else{
            leadContentPath = StorageUtils.getStoragePath(this, "localLeadContent") + "/" + createId + "/" + urlDecode;
        }
        // Only an existing file is loaded; otherwise the flag is "2" and the view hidden.
        boolean isLeadContentExisted = false;
        if (!TextUtils.isEmpty(leadContentPath)) {
            File fileLeadContent = new File(leadContentPath);
            isLeadContentExisted = fileLeadContent.exists();
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        final int screenHeight = dm.heightPixels;
        final int screenWidth = dm.widthPixels;

        if (isLeadContentExisted) {
            String ZipPath;
            if(leadUrl != null && leadUrl.endsWith(".zip")) {
                ZipPath = StorageUtils.getStoragePath(this, "localLeadContent") + "/" + createId + "/" + urlDecode + ".zip";
            }else {
                ZipPath = leadContentPath;
            }
            // For zips the archive beside the folder is checked, otherwise the file itself,
            // against the offer's MD5.
            leadContentValid = FileChecker.verifyMd5(ZipPath, offerBean.getLead_content_md5());
            if (leadContentValid && recoverWebView != null) {

                recoverWebView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        float x = event.getX();
                        float y = event.getY();

                        // No touch area received yet, so nothing is forwarded.
                        if (touchMargins == null) {
                            return false;
                        }

                        //起点的x
                        float left = touchMargins.getLeft() * screenWidth / 100.0F;
                        //区域宽度
                        float right = touchMargins.getRight() * screenWidth / 100.0F;
                        //起点的y
                        float top = touchMargins.getTop() * screenHeight / 100.0F;
                        //区域高度
                        float bottom = touchMargins.getBottom() * screenHeight / 100.0F;

                        // Margins are percentages of the screen: left and top are the start, right
                        // and bottom the width and height. Example: width 1080, left 10, right 50
                        // covers x from 108 to 648.
                        boolean strat = FileUtils.compare(x, left) >= 0 && FileUtils.compare(x, FileUtils.add(left, right)) <= 0;
                        boolean end = FileUtils.compare(y, top) >= 0 && FileUtils.compare(y, FileUtils.add(top, bottom)) <= 0;

                        // A touch inside the area is also given to the play page; both branches
                        // return false so the recover page handles the touch too.
                        if (strat && end) {
                            playWebView.onTouchEvent(event);
                            return false;
                        } else {
                            return false;
                        }
                    }
                });

                String leadContentUrl = "file:///" + leadContentPath;
                recoverWebView.loadUrl(leadContentUrl);
            }else {
                // Content present but MD5 mismatch: flag "4" and it is not loaded.
                leadContentFlag = "4";
            }
        } else if (!isLeadContentExisted) {
            leadContentFlag = "2";
            hideRecoverWebView();
        }

        if(recoverWebView != null) {
            recoverWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return AdSdkController.loadInPlace(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // On first load the page is asked for its touch position and then sent the
                    // session id.
                    if (!recoverPageLoaded) {
                        recoverPageLoaded = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String touchLocationUrl = "javascript:getPosition()";
                                String initUrl = null;
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("session_id", sessionId);
                                    initUrl = "javascript:init('" + json.toString() + "')";
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (recoverWebView != null) {
                                    recoverWebView.loadUrl(touchLocationUrl);
                                    if(!TextUtils.isEmpty(initUrl)) {
                                        recoverWebView.loadUrl(initUrl);
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 设置落地页的可触摸区域
     *
     * @param margins
     */
    public void setLeadTouchArea(final Margins margins) {
        // Called with the allowed touch area; until then touches are not forwarded.
        touchMargins = margins;
    }

    /* 展示导量内容 */
    public void showLeadContent() {
        // Invalid content only hides the view; valid content is shown, marked as shown for
        // reports, and its cache use recorded.
        if (!leadContentValid) {
            hideRecoverWebView();
            return;
        }
        if (recoverWebView != null) {
            recoverWebView.setVisibility(View.VISIBLE);
        }
        leadContentShown = 1;
        CacheLeadContentBean cacheLeadContent = new CacheLeadContentBean();
        cacheLeadContent.setLeadContentPath(leadContentPath);
        cacheLeadContent.setUpdateTime(System.currentTimeMillis()+"");
        DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cacheLeadContent, 2);
    }

    /* 不展示导量内容 */
    public void hideRecoverWebView() {
        // Posted to the UI thread so timer and bridge callers can use it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(recoverWebView != null) {
                    recoverWebView.setVisibility(View.GONE);
                }
            }
        });
    }
}
