/*
 * The central coordinator. init saves the context and key, then requestConfig fetches the server
 * config on the pool; only a valid config is stored in sdkConfig, and on the init path
 * onConfigReady builds the OfferManager and starts the downloads, timers and cache job. The app's
 * calls to request, check and show ads depend on that config and on adHelper, and fail fast
 * through the ListenerDispatcher when either is missing. Every report goes through queue into
 * DataBaseStorage and is sent later by flushReports, which runs at most one sender at a time.
 */
package com.fennora.sdk.sen;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.fennora.sdk.CommonParams;
import com.fennora.sdk.config.SdkConfig;
import com.fennora.sdk.config.ServerConfig;
import com.fennora.sdk.events.DataBaseStorage;
import com.fennora.sdk.events.ErrorData;
import com.fennora.sdk.events.EventAnalyzeData;
import com.fennora.sdk.events.EventData;
import com.fennora.sdk.events.RewardedVideoEventsManager;
import com.fennora.sdk.executor.TaskExecutor;
import com.fennora.sdk.listener.AdWallListener;
import com.fennora.sdk.listener.BgameAdListener;
import com.fennora.sdk.listener.ConfigInitializerListener;
import com.fennora.sdk.listener.InterstitialAdListener;
import com.fennora.sdk.listener.ListenerDispatcher;
import com.fennora.sdk.listener.MttiReporter;
import com.fennora.sdk.listener.PlayIconAdListener;
import com.fennora.sdk.listener.RewardedAdListener;
import com.fennora.sdk.model.AdPlacement;
import com.fennora.sdk.model.AppwallAnimation;
import com.fennora.sdk.model.Comment;
import com.fennora.sdk.model.PlacementConfig;
import com.fennora.sdk.offer.AdOffer;
import com.fennora.sdk.offer.EndCardStyle;
import com.fennora.sdk.offer.Offer;
import com.fennora.sdk.sen.playicon.PlayIconView;
import com.fennora.sdk.sen.video.VideoConfig;
import com.fennora.sdk.sen.view.WebViewPool;
import com.fennora.sdk.utils.EventTracker;
import com.fennora.sdk.utils.FileChecker;
import com.fennora.sdk.utils.FileUtils;
import com.fennora.sdk.utils.IntervalTimer;
import com.fennora.sdk.utils.MessageBuilder;
import com.fennora.sdk.utils.PingReporter;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.sdk.utils.ZipUtils;
import com.fennora.websdk.H5Setup;
import com.fennora.websdk.callback.H5LoadCallback;
import com.fennora.websdk.download.FileDownloader;
import com.fennora.websdk.net.HttpUtil;
import com.fennora.websdk.storage.StorageUtils;
import com.fennora.websdk.update.H5ResourceUpdater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The SDK's controller behind SEN: it keeps the app's settings and listeners, requests and holds
 * the server config, fetches offers for the OfferManager (adHelper), and reports what happens to
 * the data server and to the app. A lazy singleton that is safe to use before init.
 */
public class AdSdkController {
    private static final String TAG = "AdSdkController";
    /**
     * Preference key for the raw JSON of the last valid config; hasCachedConfig reads it.
     */
    private static final String PREF_CONFIG = "sdk_config";
    /**
     * Preference key for the installed player version; -1 is read when it is absent, so any config
     * version other than -1 forces a download.
     */
    private static final String PREF_PLAYER_VERSION = "player_version";
    /**
     * After this many ms without a config answer, the app hears onStillInProgressAfter15Secs once.
     */
    private static final long STILL_IN_PROGRESS_MILLIS = 15000;
    private static final int CACHE_JOB_ID = 0x5e11;
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, so the cache job runs about once a day, on an unmetered
     * network.
     */
    private static final long CACHE_JOB_PERIOD_MILLIS = 24 * 60 * 60 * 1000L;

    /** Event ids of the reports this controller names itself. */
    private static final int EVENT_IMPRESSION = 3;
    private static final int EVENT_CLICK = 2;
    private static final int EVENT_REWARD = 5;
    private static final int EVENT_CLOSE = 6;
    private static final int EVENT_ALIVE = 7;

    private static AdSdkController instance;
    private static Context staticContext;

    /**
     * Fans every callback out to the app's listeners; it is also given to OfferManager as the
     * listener for each ad kind, so both paths reach the same app objects.
     */
    private final ListenerDispatcher listener = new ListenerDispatcher();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * flushing marks a running sender and flushAgain asks it for another pass; together they keep
     * to one flush at a time without losing a request.
     */
    private final AtomicBoolean flushing = new AtomicBoolean(false);
    private final AtomicBoolean flushAgain = new AtomicBoolean(false);
    /**
     * Maps a placement id to the show type of its ad on screen; it is set at impression and
     * removed at close, so each close reaches the app at most once.
     */
    private final Map<String, Integer> showTypes = new ConcurrentHashMap<String, Integer>();
    /**
     * Play-icon views by placement, so a second display or a hide can remove the one already
     * shown.
     */
    private final Map<String, PlayIconView> playIconViews = new ConcurrentHashMap<String, PlayIconView>();
    /**
     * Volatile because it is written on a pool thread and read from others; it stays null until a
     * valid answer arrives.
     */
    private volatile SdkConfig sdkConfig;
    private String appKey = "";
    private String userId = "";
    /**
     * Boxed so that null means the app has not chosen yet.
     */
    private Boolean gdprConsent;
    private long lastShowTime;
    private IntervalTimer intervalTimer;
    private PingReporter pingReporter;

    /**
     * Set by onAppPause, cleared by onAppResume, and read by canPlayLeadVideo.
     */
    public volatile boolean inBackground = false;
    /**
     * Null until the first good config on the init path; every request, show and availability
     * method checks for it.
     */
    public OfferManager adHelper;
    /** The session of the ad on screen. */
    public String sessionId;
    /** 1 while an ad screen is in the background, else 0. */
    public int switchFlag;
    /** When the ad screen went to the background (ms). */
    public long lastSwitchCreatedId;
    /** The WebView of the ad screen on top, paused while the app is in the background. */
    public WebView webView;
    /** Per placement: until when its fetched offers may be shown (ms). */
    public Map<String, Long> placementAdTime = new ConcurrentHashMap<String, Long>();

    /**
     * A page tells where a click URL leads: finalClickUrl is the store or deep link the
     * redirects end at, showUrl the URL that was followed.
     */
    public interface ShowUrlCallback {
        void onShowUrl(String finalClickUrl, String showUrl);
    }

    /**
     * Hears how a request or an upload went. Each user implements the methods it gets called.
     */
    public interface AdEventCallback {
        default void onEvent(String message) {
        }

        default void onError(String message) {
        }

        default void onUploadComplete(String result) {
        }

        default void onEventSent(String result) {
        }
    }

    /**
     * Synchronized, so two threads calling first at the same time still share one instance.
     */
    public static synchronized AdSdkController getInstance() {
        if (instance == null) {
            instance = new AdSdkController();
        }
        return instance;
    }

    /**
     * The application context saved at init, null before it.
     */
    public static Context getStaticContext() {
        // Null until init has run.
        return staticContext;
    }

    /**
     * Saves the context and app key and requests the config; the app's ConfigInitializerListener
     * hears how that ended. A good config starts the SDK's parts.
     */
    public void init(Application application, String appKey) {
        // The application context lives as long as the process, so holding it in a static field
        // keeps no screen alive.
        staticContext = application.getApplicationContext();
        this.appKey = appKey == null ? "" : appKey;
        listener.setAppContext(staticContext);
        // Event logging is wired to the database here; log calls made before this are dropped.
        RewardedVideoEventsManager.getInstance().setStorageHelper(DataBaseStorage.getInstance(staticContext));
        // A consent set before init is stored again here with the real context; when none was set,
        // the stored value is read instead.
        if (gdprConsent == null) {
            gdprConsent = ImpressionDataBuilder.isGdprEnabled(staticContext);
        } else {
            ImpressionDataBuilder.setGdpr(staticContext, gdprConsent);
        }
        // true: the app hears the outcome, and a good config starts the SDK's parts.
        requestConfig(staticContext, true);
    }

    /**
     * Fetches the config on a worker thread. With notifyListener the app hears onInitSuccess or
     * onInitFailed, and onStillInProgressAfter15Secs when no answer came within 15 s.
     */
    public void requestConfig(final Context context, final boolean notifyListener) {
        // A one-element array, so the anonymous classes can share a flag that the worker sets and
        // the delayed check reads.
        final boolean[] answered = {false};
        if (notifyListener) {
            // Posted on the main looper, so the in-progress callback comes on the main thread 15 s
            // after the call, and only when no answer, good or bad, came first.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!answered[0]) {
                        listener.onStillInProgressAfter15Secs();
                    }
                }
            }, STILL_IN_PROGRESS_MILLIS);
        }
        // The request, the parsing and the storing all run on the pool, so init returns at once.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String error;
                try {
                    String json = post(ServerConfig.getConfigUrl(), CommonParams.getInstance().buildCommonJson());
                    // The answer is parsed with the app key; an answer that parses but fails
                    // isValid counts as a failure and is not stored.
                    SdkConfig config = new SdkConfig(context, appKey, "", json);
                    if (config.isValid()) {
                        sdkConfig = config;
                        // The raw JSON is written only after validation, and this is the only
                        // place it is written, so hasCachedConfig never reflects a rejected
                        // answer.
                        ImpressionDataBuilder.setPrefString(context, PREF_CONFIG, json);
                        answered[0] = true;
                        SenLogger.d(TAG, "config ready");
                        // Without notifyListener, a refetch only replaces sdkConfig; it neither
                        // reruns onConfigReady nor tells the app.
                        if (notifyListener) {
                            // adHelper exists before onInitSuccess is called, since both run here
                            // in this order.
                            onConfigReady(context);
                            listener.onInitSuccess(config.getSettings().isDisplay());
                        }
                        return;
                    }
                    error = "invalid config";
                } catch (Exception e) {
                    // Network, HTTP status and parse errors all end here, with the exception text
                    // as the message.
                    error = "config request failed: " + e;
                }
                // Set on failure as well, so the 15 s callback is not sent after onInitFailed.
                answered[0] = true;
                SenLogger.e(TAG, error);
                if (notifyListener) {
                    listener.onInitFailed(error);
                }
            }
        });
    }

    /**
     * Starts what runs on a good config: the offer manager with the init and recover lists, the
     * heartbeat, the ping report, the background cache job and the keep-alive service.
     */
    private synchronized void onConfigReady(Context context) {
        // Synchronized, so a later good config reuses the manager and its listener wiring instead
        // of building another.
        if (adHelper == null) {
            adHelper = new OfferManager();
            adHelper.setRewardedAdListener(listener);
            adHelper.setInterstitialAdListener(listener);
            adHelper.setAdWallListener(listener);
            adHelper.setPlayIconAdListener(listener);
            adHelper.setBgameAdListener(listener);
        }
        // Offer loading and the downloads run on every good config on the init path, while the
        // parts below start only once.
        adHelper.loadInitOffers(context, appKey, userId);
        adHelper.loadRecoverOffers();
        updatePlayer(context);
        updateH5Bundle(context);
        // A null intervalTimer means the one-time parts have not started; the check keeps the
        // heartbeat, ping report, cache job and service from starting twice.
        if (intervalTimer == null) {
            intervalTimer = new IntervalTimer();
            intervalTimer.start();
            pingReporter = new PingReporter(context);
            pingReporter.start();
            scheduleCacheJob(context);
            context.startService(new Intent(context, MyService.class));
        }
        // Reports queued before the config existed could not be sent; this flush sends them.
        flushReports();
    }

    /**
     * Brings the config's video player page into localVideoH5 unless that version is in place:
     * its zip is downloaded, md5-checked and unzipped there, and its version kept.
     */
    private void updatePlayer(final Context context) {
        final VideoConfig player = sdkConfig.getSettings().getVideoConfig();
        // The download is skipped when the config has no player, or when SAN-H5.html exists and
        // the stored version equals the config's: stored 3 and config 3 with the page present
        // means no work, while config 4, or a missing page, means a new download.
        if (player == null || TextUtils.isEmpty(player.url) || (isH5Ready(context)
                && ImpressionDataBuilder.getPrefInt(context, PREF_PLAYER_VERSION, -1) == player.version)) {
            return;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String folder = StorageUtils.getStoragePath(context, "localVideoH5");
                File zip = new File(folder, "player.zip");
                // The three steps run in order and stop at the first failure; the version is saved
                // only when all succeed, so a failed update is tried again on the next config.
                if (new FileDownloader().download(player.url, folder, zip.getName())
                        && FileChecker.verifyMd5(zip.getPath(), player.md5) && ZipUtils.unzip(zip, folder)) {
                    ImpressionDataBuilder.setPrefInt(context, PREF_PLAYER_VERSION, player.version);
                } else {
                    SenLogger.e(TAG, "video player " + player.url + " not updated");
                }
                // The zip is deleted whether or not it unpacked, so only the unpacked files stay.
                zip.delete();
            }
        });
    }

    /**
     * Brings the trial-play H5 bundle (config "ige") up to date; once it is in place, a WebView
     * is preloaded with it for the first trial-play screen.
     */
    private void updateH5Bundle(final Context context) {
        new H5ResourceUpdater(context, sdkConfig.getH5Bundle(), new H5LoadCallback() {
            @Override
            public void onSuccess() {
                // The flag is set on the updater's callback thread, while the preload is posted to
                // the main looper because a WebView must be created there.
                H5Setup.setIndexReady(true);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WebViewPool.preload(context);
                    }
                });
            }

            @Override
            public void onFailure() {
                H5Setup.setIndexReady(false);
            }
        }).start();
    }

    private void scheduleCacheJob(Context context) {
        if (isVersionUnsupported()) {
            return;
        }
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            // Scheduling under a fixed id replaces any job already under that id, so repeated
            // calls keep one job, which runs JobCacheService only on an unmetered network.
            scheduler.schedule(new JobInfo.Builder(CACHE_JOB_ID, new ComponentName(context, JobCacheService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                    .setPeriodic(CACHE_JOB_PERIOD_MILLIS)
                    .build());
        }
    }

    /** JobScheduler, which the background cache job runs on, needs API 21. */
    public boolean isVersionUnsupported() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * POSTs the JSON to the url and returns the answer's body; an answer other than 200 throws.
     */
    static String post(String url, JSONObject body) throws Exception {
        // This is blocking network I/O, so it must run off the main thread; finally disconnects
        // even when the status check throws.
        HttpURLConnection connection = HttpUtil.openConnection(url, "POST", null, body);
        try {
            // Any status but 200, including other 2xx codes, throws, so callers have one failure
            // path.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            FileUtils.copy(connection.getInputStream(), answer);
            // The body is decoded as UTF-8 whatever charset the server names.
            return answer.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    // ---- config and placements

    public SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    public boolean isConfigReady() {
        return sdkConfig != null && sdkConfig.isValid();
    }

    /**
     * True when a valid config was stored by an earlier init.
     */
    public boolean hasCachedConfig(Context context) {
        return !TextUtils.isEmpty(ImpressionDataBuilder.getPrefString(context, PREF_CONFIG, ""));
    }

    /**
     * The base of the relative asset URLs in offers (config "material_url").
     */
    public String getResourceBaseUrl() {
        return isConfigReady() ? sdkConfig.getSettings().getMaterialUrl() : "";
    }

    /** The config's placement with this id when it is switched on, else null. */
    public AdPlacement findValidPlacement(String placementId) {
        // A linear scan in which the first available entry with a matching id wins; a switched-off
        // entry is skipped, so a later entry with the same id can still match.
        if (!isConfigReady()) {
            return null;
        }
        for (AdPlacement placement : sdkConfig.getPidConfigs()) {
            if (TextUtils.equals(placement.getPlacementId(), placementId) && placement.isAvailable()) {
                return placement;
            }
        }
        return null;
    }

    /** The style of the ad wall the server sent with the placement's offers (kept in the preferences), or null. */
    public EndCardStyle getOfferConfig(String placementId) {
        // When the stored text is not a JSON object, the constructor throws and null is returned.
        try {
            EndCardStyle style = new EndCardStyle();
            fill(style, new JSONObject(ImpressionDataBuilder.getOfferWallStyles(staticContext, placementId)));
            return style;
        } catch (JSONException e) {
            return null;
        }
    }

    /** The config's ad-wall coin animation of this type, or null. */
    public AppwallAnimation getAnimation(int type) {
        if (isConfigReady()) {
            // The first animation of that type wins; before the config is ready the result is
            // null.
            for (AppwallAnimation animation : sdkConfig.getAppwallAnimations()) {
                if (animation.getId() == type) {
                    return animation;
                }
            }
        }
        return null;
    }

    /** How often one offer may be shown (config "imp_freq"). */
    public int getPlacementShowLimit() {
        return isConfigReady() ? sdkConfig.getSettings().getImpFreq() : 0;
    }

    public void setPlacementTime(String placementId, long expiryMillis) {
        placementAdTime.put(placementId, expiryMillis);
    }

    /** Until when the placement's fetched offers may be shown; 0 when none were fetched. */
    public long getPlacementTimeOut(String placementId) {
        // A null id or a missing entry both give 0, which is already in the past; the null check
        // is needed because ConcurrentHashMap.get rejects a null key.
        Long expiry = placementId == null ? null : placementAdTime.get(placementId);
        return expiry == null ? 0 : expiry;
    }

    public void setLastShowTime(long lastShowTime) {
        this.lastShowTime = lastShowTime;
    }

    /** The video player page (localVideoH5/SAN-H5.html) is in place. */
    public boolean isH5Ready(Context context) {
        return new File(StorageUtils.getStoragePath(context, "localVideoH5"), "SAN-H5.html").exists();
    }

    /** The lead video plays only while the app is in front. */
    public boolean canPlayLeadVideo(Context context) {
        return !inBackground;
    }

    // ---- app settings and listeners

    public void setUserId(String userId) {
        // Null is turned into an empty string, so the offer requests never get null.
        this.userId = userId == null ? "" : userId;
    }

    public String getUserId() {
        return userId;
    }

    public String getAppId() {
        return appKey;
    }

    public void onAppResume() {
        inBackground = false;
    }

    public void onAppPause() {
        inBackground = true;
    }

    public void setGdprConsent(boolean consent) {
        // Uses the saved application context, which is null before init.
        setGdprStatus(staticContext, consent);
    }

    public void setGdprStatus(Context context, boolean consent) {
        gdprConsent = consent;
        ImpressionDataBuilder.setGdpr(context, consent);
    }

    public boolean isGdprConsent() {
        // A consent the app never set counts as no consent.
        return gdprConsent != null && gdprConsent;
    }

    public ListenerDispatcher getListener() {
        return listener;
    }

    public void setRewardedListener(RewardedAdListener rewardedAdListener) {
        listener.setRewardedAdListener(rewardedAdListener);
    }

    public void setInterstitialListener(InterstitialAdListener interstitialAdListener) {
        listener.setInterstitialListener(interstitialAdListener);
    }

    public void setPlayIconListener(PlayIconAdListener playIconAdListener) {
        listener.setPlayIconListener(playIconAdListener);
    }

    public void setBgameListener(BgameAdListener bgameAdListener) {
        listener.setBgameListener(bgameAdListener);
    }

    public void setConfigListener(ConfigInitializerListener configListener) {
        listener.setConfigListener(configListener);
    }

    public ConfigInitializerListener getConfigListener() {
        return listener.getConfigListener();
    }

    public void setAdWallListener(AdWallListener adWallListener) {
        listener.setAdWallListener(adWallListener);
    }

    public void removeRewardedAdListener() {
        listener.setRewardedAdListener(null);
    }

    public void removeAdWallListener() {
        listener.setAdWallListener(null);
    }

    public void removePlayIconListener() {
        listener.setPlayIconListener(null);
    }

    // ---- prepare, availability and show

    /**
     * A placement the config doesn't hold (or before the config is ready) ends in availability
     * false with a no-fill error; otherwise the offer manager loads the ad.
     */
    private boolean canRequest(String placementId) {
        return adHelper != null && findValidPlacement(placementId) != null;
    }

    public void requestRewardedAd(String placementId) {
        if (canRequest(placementId)) {
            adHelper.loadRewardedAd(placementId);
        } else {
            listener.onRewardedAdAvailabilityChanged(placementId, false, MessageBuilder.buildErrorMessage(placementId));
        }
    }

    public void requestInterstitialAd(String placementId) {
        if (canRequest(placementId)) {
            adHelper.loadInterstitialAd(placementId);
        } else {
            // The interstitial failure callback takes a third flag: false here for a failed
            // request, true below for a failed show.
            listener.onSenInterstitialFailed(placementId, MessageBuilder.buildErrorMessage(placementId), false);
        }
    }

    public void requestAdWall(String placementId) {
        if (canRequest(placementId)) {
            adHelper.loadAdWall(placementId);
        } else {
            listener.onAdWallAvailabilityChanged(placementId, false, MessageBuilder.buildErrorMessage(placementId));
        }
    }

    public void requestPlayIconAd(String placementId) {
        if (canRequest(placementId)) {
            adHelper.loadPlayIconAd(placementId);
        } else {
            listener.onPlayIconAdAvailabilityChanged(placementId, false, MessageBuilder.buildErrorMessage(placementId));
        }
    }

    /**
     * These checks short-circuit: with no manager or config, the OfferManager is never asked.
     */
    public boolean isRewardedAvailable(String placementId, int callNo) {
        return adHelper != null && isConfigReady() && adHelper.isRewardedAvailable(placementId, staticContext, callNo);
    }

    public boolean isInterstitialAvailable(String placementId, int callNo) {
        return adHelper != null && isConfigReady() && adHelper.isInterstitialAvailable(placementId, staticContext, callNo);
    }

    public boolean isPlayIconAvailable(String placementId, int callNo) {
        // The play-icon and wall checks pass the uuid of the placement's last show (types 2 and 1,
        // as in newShowUuid) and do not check the config.
        return adHelper != null && adHelper.isPlayIconAvailable(placementId,
                ImpressionDataBuilder.getShowUuid(staticContext, 2, placementId), callNo);
    }

    public boolean isAdWallAvailable(String placementId, int callNo) {
        return adHelper != null && adHelper.isAdWallAvailable(placementId,
                ImpressionDataBuilder.getShowUuid(staticContext, 1, placementId), callNo);
    }

    public void showRewardedAd(String placementId) {
        // Only an offer already in OfferManager.readyOffers can be shown; a fresh uuid is then
        // stored for this show before the manager shows it.
        if (adHelper == null || OfferManager.readyOffers.get(placementId) == null) {
            listener.onRewardedAdShowFailed(placementId, MessageBuilder.buildNoAdsMessage("Rewarded Video no ads show"));
            return;
        }
        newShowUuid(0, placementId);
        adHelper.showRewardedAd(placementId);
    }

    public void showInterstitialAd(String placementId) {
        if (adHelper == null || OfferManager.readyOffers.get(placementId) == null) {
            listener.onSenInterstitialFailed(placementId, MessageBuilder.buildNoAdsMessage("Interstitial no ads show"), true);
            return;
        }
        newShowUuid(4, placementId);
        adHelper.showInterstitialAd(placementId);
    }

    public void showAdWall(String placementId) {
        AdPlacement placement = findValidPlacement(placementId);
        if (adHelper == null || placement == null) {
            listener.onAdWallShowFailed(placementId, MessageBuilder.buildNoAdsMessage(" Ad Wall no ads show "));
            return;
        }
        // The wall needs the placement itself for its wall type, so it is checked against the
        // config rather than against the ready offers.
        adHelper.openAdWall(placementId, placement.getWallType(), newShowUuid(1, placementId));
    }

    /**
     * Shows the placement's ready play icon in the host's layout at the given place and size.
     */
    public void displayPlayIconAd(Activity activity, String placementId, FrameLayout layout, int width, int height,
                                  int xPos, int yPos, int onClickX, int onClickY, int screenOrientation) {
        // Fails fast when nothing is ready, no layout was given or OfferManager.canShowPlayIcon is
        // off.
        AdOffer adOffer = OfferManager.readyOffers == null ? null : OfferManager.readyOffers.get(placementId);
        if (adOffer == null || layout == null || !OfferManager.canShowPlayIcon) {
            listener.onPlayIconAdDisplayFailed(placementId, MessageBuilder.buildNoAdsMessage("Play icon no ads show"));
            return;
        }
        // Removes any icon already shown for this placement first, without telling the app, so a
        // second display replaces the first instead of stacking on it.
        hidePlayIcon(placementId, layout, false);
        Offer offer = adOffer.getOffer();
        // Type 4 asks OfferManager for the offer's local play-icon video path.
        offer.setPlayicon_video_localPath(OfferManager.getLocalFilePath(activity, offer, 4));
        PlayIconView view = new PlayIconView(activity);
        // Size and position are in pixels of the layout; xPos and yPos become the left and top
        // margins inside the FrameLayout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = xPos;
        params.topMargin = yPos;
        layout.addView(view, params);
        view.loadH5Controller(placementId, newShowUuid(2, placementId), layout, adOffer);
        playIconViews.put(placementId, view);
        OfferManager.showingOffers.put(placementId, adOffer);
        listener.onPlayIconAdDisplayed(placementId);
    }

    /** Each show gets a new uuid, which the show's reports carry; showType as in onPlayIconEvent. */
    private String newShowUuid(int showType, String placementId) {
        String uuid = UUID.randomUUID().toString();
        ImpressionDataBuilder.setShowUuid(staticContext, showType, placementId, uuid);
        return uuid;
    }

    public void hidePlayIcon(String placementId, FrameLayout layout, boolean notify) {
        // remove rather than get, so the view leaves the map even when no layout is given, and
        // onDestroy then releases it.
        PlayIconView view = playIconViews.remove(placementId);
        if (view != null) {
            if (layout != null) {
                layout.removeView(view);
            }
            view.onDestroy();
        }
        // displayPlayIconAd passes false when it replaces an icon, so the app hears no hide there.
        if (notify) {
            listener.onPlayIconAdHided(placementId);
        }
    }

    public void setPlayIconVisibility(String placementId, Context context, FrameLayout layout, boolean visible) {
        PlayIconView view = playIconViews.get(placementId);
        if (view == null) {
            return;
        }
        // GONE frees the icon's space; its video pauses while it is hidden and plays again when it
        // is shown.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            view.videoPlay();
        } else {
            view.videoPause();
        }
    }

    /** Records the show type of the ad now showing on the placement (0 rewarded, 1 wall, 2 play icon, 4 interstitial). */
    public void onPlayIconEvent(String placementId, int showType) {
        showTypes.put(placementId, showType);
    }

    /** Refetches the recover offers, as the recover list ran short or its fetch timed out. */
    public void loadRecoverOffers() {
        if (adHelper != null) {
            adHelper.loadRecoverOffers();
        }
    }

    /** Records a campaign as shown, for the offer requests. */
    public void saveShowCampaignId(Context context, String campaignId) {
        String shown = ImpressionDataBuilder.getShowCampaignIds(context);
        // Wrapping the list and the id in commas makes only whole ids match: with "12,345" stored,
        // "34" is not found and is appended, giving "12,345,34".
        if (TextUtils.isEmpty(campaignId) || ("," + shown + ",").contains("," + campaignId + ",")) {
            return;
        }
        // The first id is stored on its own and each later one after a comma.
        ImpressionDataBuilder.setShowCampaignIds(context, TextUtils.isEmpty(shown) ? campaignId : shown + "," + campaignId);
    }

    // ---- offer requests

    public List<Offer> fetchAllOffers(Context context, AdEventCallback callback) {
        String json = requestOffers(context, "all", "", callback);
        if (json != null) {
            // Only the "all" answer is kept in the preferences; a failed request saves nothing.
            ImpressionDataBuilder.setCacheAList(context, json);
        }
        return parseOffers(context, json, callback);
    }

    public List<Offer> fetchPlacementOffers(Context context, String placementId, AdEventCallback callback) {
        String json = requestOffers(context, "placement", placementId, callback);
        try {
            // The wall style is stored per placement before the offers are parsed, so
            // getOfferConfig can read it later.
            JSONObject data = json == null ? null : new JSONObject(json).optJSONObject("data");
            if (data != null && data.optJSONObject("style") != null) {
                ImpressionDataBuilder.setOfferWallStyles(context, placementId, data.getJSONObject("style").toString());
            }
        } catch (JSONException e) {
            SenLogger.e(TAG, "wall style unreadable", e);
        }
        return parseOffers(context, json, callback);
    }

    public List<Offer> fetchRecoverOffers(Context context, String placementId, AdEventCallback callback) {
        // Recover offers are only parsed; they are neither cached nor styled.
        return parseOffers(context, requestOffers(context, "recover", placementId, callback), callback);
    }

    /** One offer of the type (2 rewarded, 3 play icon, 6 interstitial), or null. */
    public Offer fetchOfferByType(Context context, String placementId, int type, AdEventCallback callback) {
        List<Offer> offers = parseOffers(context, requestOffers(context, String.valueOf(type), placementId, callback), callback);
        // Only the first offer of the answer is used.
        return offers == null || offers.isEmpty() ? null : offers.get(0);
    }

    /** The offer answer's body, or null when the request failed; a timeout is told as "time_out". */
    private String requestOffers(Context context, String type, String placementId, AdEventCallback callback) {
        if (!isConfigReady()) {
            // Before a valid config there is no offer URL, so nothing is sent and the caller gets
            // null without a callback.
            return null;
        }
        try {
            JSONObject body = CommonParams.getInstance().buildCommonJson();
            body.put("ad_type", type);
            body.put("placement_id", placementId);
            // Sends the ids recorded by saveShowCampaignId, so the server knows which campaigns
            // were already shown.
            body.put("show_campaignids", ImpressionDataBuilder.getShowCampaignIds(context));
            return post(sdkConfig.getSettings().getAdUrl(), body);
        } catch (SocketTimeoutException e) {
            if (callback != null) {
                callback.onEvent("time_out");
            }
        } catch (Exception e) {
            SenLogger.e(TAG, "offer request " + type + " failed", e);
            if (callback != null) {
                callback.onError(e.toString());
            }
        }
        return null;
    }

    /**
     * The offers of an offer answer ({"code":1,"data":{"offers":[...]}}): each key of an offer
     * object sets the Offer field of that name; "comments" are its user comments.
     */
    public static List<Offer> parseOffers(Context context, String json, AdEventCallback callback) {
        List<Offer> offers = new ArrayList<Offer>();
        // Null or empty input, as from a failed request, gives an empty list, never null.
        if (TextUtils.isEmpty(json)) {
            return offers;
        }
        try {
            JSONObject answer = new JSONObject(json);
            // A code other than 1, or a missing data object, gives no offers and no error.
            JSONArray array = answer.optInt("code") == 1 && answer.optJSONObject("data") != null
                    ? answer.getJSONObject("data").optJSONArray("offers") : null;
            // The null check sits in the loop condition, so a missing offers array just ends with
            // no offers.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                Offer offer = new Offer();
                fill(offer, item);
                JSONArray comments = item.optJSONArray("comments");
                if (comments != null) {
                    ArrayList<Comment> list = new ArrayList<Comment>();
                    for (int j = 0; j < comments.length(); j++) {
                        Comment comment = new Comment();
                        fill(comment, comments.getJSONObject(j));
                        list.add(comment);
                    }
                    offer.setCommentBeanArrayList(list);
                }
                offers.add(offer);
            }
        } catch (JSONException e) {
            // A malformed item stops the loop: offers parsed before it are kept and returned, and
            // the later ones are lost.
            SenLogger.e(TAG, "offer answer unreadable", e);
            if (callback != null) {
                callback.onError(e.toString());
            }
        }
        return offers;
    }

    /** Sets each String, int, long, double or boolean property of the bean that the JSON names. */
    private static void fill(Object bean, JSONObject json) {
        // getMethods lists public methods, inherited ones included, so only public setters can be
        // found.
        Method[] methods = bean.getClass().getMethods();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // The setter name is "set" plus the key with its first letter in upper case:
            // "app_size" becomes setApp_size and "campaignid" becomes setCampaignid.
            String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
            for (Method method : methods) {
                // Every public one-argument method with that name is tried, so each overload gets
                // the value in its own type.
                if (!method.getName().equals(setter) || method.getParameterTypes().length != 1) {
                    continue;
                }
                Class<?> type = method.getParameterTypes()[0];
                try {
                    // Values are converted by the parameter type through the optX readers: a value
                    // that is not a number reads as 0 for an int setter, and the number 5 gives
                    // "5" to a String setter; parameters of any other type are skipped silently.
                    if (type == String.class) {
                        method.invoke(bean, json.optString(key));
                    } else if (type == int.class) {
                        method.invoke(bean, json.optInt(key));
                    } else if (type == long.class) {
                        method.invoke(bean, json.optLong(key));
                    } else if (type == double.class) {
                        method.invoke(bean, json.optDouble(key));
                    } else if (type == boolean.class) {
                        method.invoke(bean, json.optBoolean(key));
                    }
                } catch (Exception e) {
                    // A setter that throws costs only that key; the other keys are still applied.
                    SenLogger.e(TAG, "offer key " + key, e);
                }
            }
        }
    }

    // ---- reports: events are queued in DataBaseStorage and sent in batches

    public void trackOfferEvent(String placementId, String uuid, String action, int eventId, String result,
                                String reason, int callNo, int abFlag, String offerId) {
        // The pairs are key then value; putOpt in queue leaves out a pair whose value is null.
        queue(placementId, action, eventId, null, "uuid", uuid, "result", result, "reason", reason, "call_no", callNo,
                "ab_flag", abFlag, "offer_id", offerId);
    }

    public void trackEvent(String placementId, EventAnalyzeData data) {
        // The report is saved first and then flushed, so it survives a failed send or a config
        // that is not ready yet.
        DataBaseStorage storage = DataBaseStorage.getInstance(staticContext);
        if (storage != null) {
            storage.saveEventAnylize(data);
        }
        flushReports();
    }

    /** A page event of the playable ads ("sps_event_data"); send says whether to send at once. */
    public void sendEvent(EventAnalyzeData data, boolean send) {
        DataBaseStorage storage = DataBaseStorage.getInstance(staticContext);
        if (storage != null) {
            storage.saveIveAnylize(data);
        }
        // Without send, the page event waits for the next flush that some other report triggers.
        if (send) {
            flushReports();
        }
    }

    public void sendCommonEvent(String name, int eventId, JSONObject data) {
        trackEvent("", new EventAnalyzeData(name, eventId, data));
    }

    public void reportRecoverClick(JSONObject data, String placementId, int eventId, String name) {
        trackEvent(placementId, new EventAnalyzeData(name, eventId, data));
    }

    public void reportClickResult(String placementId, String uuid, String name, int eventId, String offerId,
                                  String campaignId, String sessionId, int result, long time, int state, String url) {
        queue(placementId, name, eventId, null, "uuid", uuid, "offer_id", offerId, "campaign_id", campaignId,
                "session_id", sessionId, "result", result, "time", time, "state", state, "url", url);
    }

    public void reportGuideEvent(Context context, Offer offer, String placementId, String uuid, String name,
                                 int eventId, String stage, String cost, boolean offline) {
        queue(placementId, name, eventId, null, "uuid", uuid, "campaign_id", offer == null ? "" : offer.getCampaignid(),
                "stage", stage, "cost", cost, "offline", offline ? 1 : 0);
    }

    public void reportTrackData(Context context, Offer offer, String placementId, String trackId, String name,
                                int eventId) {
        queue(placementId, name, eventId, null, "track_id", trackId, "campaign_id", offer == null ? "" : offer.getCampaignid(),
                "offer_id", offer == null ? "" : offer.getOfferid());
    }

    /** The ad screen went to the background (toBackground) or came back. */
    public void trackSwitchBack(boolean toBackground, long time, String sessionId) {
        queue("", "switchback", EVENT_CLOSE, null, "background", toBackground ? 1 : 0, "time", time, "session_id", sessionId);
    }

    public void sendAppAliveEvent() {
        // Unlike the other reports, the alive event goes through the event log under the "RV" type
        // and is sent in the "log" batch.
        RewardedVideoEventsManager.getInstance().log(new EventData(EVENT_ALIVE,
                CommonParams.getInstance().buildCommonJson()));
        flushReports();
    }

    public void setRewardEarned(String placementId, String creditId) {
        queue(placementId, "rewardearned", EVENT_REWARD, null, "credit_id", creditId);
    }

    public void reportError(String placementId, ErrorData errorData, boolean increment, int showType, int videoType) {
        DataBaseStorage storage = DataBaseStorage.getInstance(staticContext);
        if (storage != null) {
            storage.saveError(staticContext, errorData);
        }
        flushReports();
    }

    /** The return or no-ad dialog closed. */
    public void reportDialogClose(String placementId, String uuid, String offerId, String campaignId, String sessionId,
                                  int videoType, long startTime, PlacementConfig placementConfig) {
        queue(placementId, "dialogclose", EVENT_CLOSE, placementConfig, "uuid", uuid, "offer_id", offerId,
                "campaign_id", campaignId, "session_id", sessionId, "video_type", videoType, "start_time", startTime);
    }

    /** The end card closed. */
    public void reportEndCardClose(String placementId, String uuid, String offerId, String campaignId, String sessionId,
                                   String clickState, String closeState, int endcardShown, int videoType,
                                   long showTime, PlacementConfig placementConfig) {
        queue(placementId, "endcardclose", EVENT_CLOSE, placementConfig, "uuid", uuid, "offer_id", offerId,
                "campaign_id", campaignId, "session_id", sessionId, "click_state", clickState, "close_state", closeState,
                "endcard_shown", endcardShown, "video_type", videoType, "show_time", showTime);
    }

    /** The ad's play closed: it is reported and the app hears it (once) from notifyPlacementClose. */
    public void onAdClosedEvent(String placementId, String campaignId, String offerId, String amount, String sessionId,
                                String oldSessionId, String iveFlag, boolean finished, boolean timeUp, boolean isIge,
                                int showType, int videoType, String interrupt, String exp, Offer offer,
                                PlacementConfig placementConfig) {
        // The report is queued before the app hears of the close.
        queue(placementId, "close", EVENT_CLOSE, placementConfig, "campaign_id", campaignId, "offer_id", offerId,
                "amount", amount, "session_id", sessionId, "reqid", oldSessionId, "ive_flag", iveFlag,
                "finished", finished ? 1 : 0, "time_up", timeUp ? 1 : 0, "show_type", showType,
                "video_type", videoType, "interrupt", interrupt, "ige_exp", exp);
        notifyPlacementClose(placementId);
    }

    /** The ad on the placement closed: the app's listener hears it by the ad's kind. */
    public void notifyPlacementClose(String placementId) {
        // remove makes the close one-shot: a second call for the same placement finds nothing and
        // tells the app nothing.
        Integer showType = showTypes.remove(placementId);
        // The shared session is cleared on every close, even when no show type was recorded.
        sessionId = null;
        if (showType == null) {
            return;
        }
        // Show type 0 goes to the rewarded listener, 4 to the interstitial one and 1 to the wall's
        // close; type 2 and any other type are not passed on.
        if (showType == 0) {
            listener.onRewardedAdClosed(placementId);
        } else if (showType == 4) {
            listener.onSenInterstitialDismissed();
        } else if (showType == 1) {
            listener.onAdClosed(placementId);
        }
    }

    public void onRewardedAdEnded(String placementId) {
        listener.onRewardedAdEnded(placementId);
    }

    /**
     * The ad was seen: its impression URL and the config's impression tracker are called, the
     * impression is reported and the app hears the ad opened.
     */
    public void reportImpression(String placementId, String campaignId, String offerId, String impressionUrl,
                                 String kind, long elapsedMillis, boolean isHttpUrl, boolean isIge, int showType,
                                 int videoType, String sessionId, String reqId, boolean pingDone, String ip,
                                 long loadTime, String errorMsg, String userUrl, String failDomain, Offer offer,
                                 PlacementConfig placementConfig) {
        // The offer's own impression URL and the config's tracker fire on the pool before the
        // report is queued.
        ping(impressionUrl);
        MttiReporter.reportImpression(campaignId, offerId);
        queue(placementId, "impression", EVENT_IMPRESSION, placementConfig, "campaign_id", campaignId,
                "offer_id", offerId, "kind", kind, "elapsed", elapsedMillis, "show_type", showType,
                "video_type", videoType, "session_id", sessionId, "reqid", reqId, "dns_result", pingDone ? 1 : 0,
                "dns_ip", ip, "load_time", loadTime, "error", errorMsg, "user_url", userUrl, "fail_domain", failDomain);
        // Recorded so that notifyPlacementClose knows which listener hears the close.
        showTypes.put(placementId, showType);
        if (showType == 0) {
            listener.onRewardedAdOpened(placementId);
            // For rewarded ads the app hears opened and started together, at the impression.
            listener.onRewardedAdStarted(placementId);
        } else if (showType == 4) {
            listener.onSenInterstitialShown();
            listener.onSenInterstitialImpression();
        } else if (showType == 1) {
            listener.onAdOpened(placementId);
        }
    }

    /** The reward is earned: reported, and the app hears it by the ad's kind. */
    public void onRewardGranted(String placementId, String amount, String unit, String campaignId, String offerId,
                                String sessionId, String oldSessionId, boolean isIge, int showType, int videoType,
                                Offer offer, PlacementConfig placementConfig) {
        queue(placementId, "reward", EVENT_REWARD, placementConfig, "amount", amount, "unit", unit,
                "campaign_id", campaignId, "offer_id", offerId, "session_id", sessionId, "reqid", oldSessionId,
                "show_type", showType, "video_type", videoType);
        // quote escapes each id, so ids c1, o1 and s9 give
        // {"campaign_id":"c1","offer_id":"o1","session_id":"s9"}.
        String extra = "{\"campaign_id\":" + JSONObject.quote(campaignId) + ",\"offer_id\":" + JSONObject.quote(offerId)
                + ",\"session_id\":" + JSONObject.quote(sessionId) + "}";
        // Wall rewards (type 1) also mark the offer ready and go to onGetRewarded with the unit
        // before the amount; every other type uses the rewarded callback.
        if (showType == 1) {
            markWallOfferReady(placementId, campaignId);
            listener.onGetRewarded(placementId, unit, amount, extra);
        } else {
            listener.onRewardedAdRewarded(placementId, amount, unit, extra);
        }
    }

    /** The wall's offer that earned its reward is marked ready: back on the wall, its coins are credited. */
    private void markWallOfferReady(String placementId, String campaignId) {
        // Both the placement's offers and its playable wall offers are searched, and every entry
        // whose label equals the campaign id is marked, not just the first.
        for (Map<String, ArrayList<AdOffer>> lists : Arrays.asList(adHelper.offersByPlacement, adHelper.adWallPlayableOffers)) {
            List<AdOffer> offers = lists.get(placementId);
            for (int i = 0; offers != null && i < offers.size(); i++) {
                if (TextUtils.equals(offers.get(i).getLabel(), campaignId)) {
                    offers.get(i).setReady(true);
                }
            }
        }
    }

    /** The wall opened: the app hears it and the opening is reported. */
    public void onAdWallOpenedEvent(String placementId, int itemStyle, String uuid, String wallType, int wallMode) {
        listener.onAdWallOpened(placementId);
        queue(placementId, "appwallopen", EVENT_IMPRESSION, null, "uuid", uuid, "item_style", itemStyle,
                "wall_type", wallType, "wall_mode", wallMode);
    }

    // ---- clicks

    /**
     * Follows the click URL in the background and tells the callback where it leads.
     */
    public void trackOfferClick(final long time, final String placementId, final String clickUrl, final String storeUrl,
                                String pkgName, final String stage, boolean isIge, int showType, int videoType,
                                final String sessionId, String reqId, Offer offer, final ShowUrlCallback callback) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // With no click URL the store URL is used as it is; otherwise the redirects are
                // followed, and when that gives nothing the store URL is the fallback.
                String finalUrl = TextUtils.isEmpty(clickUrl) ? storeUrl : resolveRedirects(clickUrl);
                if (TextUtils.isEmpty(finalUrl)) {
                    finalUrl = storeUrl;
                }
                queue(placementId, "clicktrack", EVENT_CLICK, null, "stage", stage, "session_id", sessionId,
                        "cost", System.currentTimeMillis() - time, "final_url", finalUrl);
                if (callback != null) {
                    // The callback runs on the pool thread, not on the main thread.
                    callback.onShowUrl(finalUrl, clickUrl);
                }
            }
        });
    }

    /**
     * The user clicked the ad: the store (or the deep link) opens, the click is reported and the
     * app hears it by the ad's kind.
     */
    public void handleOfferClick(String adInfo, final String placementId, final String campaignId, final String offerId,
                                 final String clickUrl, final String storeUrl, int videoType, final String area,
                                 final String finalUrl, String iveFlag, boolean isIge, final int showType,
                                 final String sessionId, String oldSessionId, boolean endcardShown, Object abClickUrl,
                                 String abClickTaskJson, String cost, PlacementConfig placementConfig, Offer offer) {
        // The context is read before the task is queued, so the open uses the application context
        // saved at init.
        final Context context = staticContext;
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A final URL found earlier wins; otherwise the click URL's redirects are
                // followed, and the store URL is the last resort.
                String target = finalUrl;
                if (TextUtils.isEmpty(target) && !TextUtils.isEmpty(clickUrl)) {
                    target = resolveRedirects(clickUrl);
                }
                if (TextUtils.isEmpty(target)) {
                    target = storeUrl;
                }
                // When the chosen target cannot be opened, the store URL is tried once, unless it
                // was that same URL.
                if (!open(context, target) && !TextUtils.equals(target, storeUrl)) {
                    open(context, storeUrl);
                }
            }
        });
        // The tracker, the report and the app callbacks run at once on the calling thread, while
        // the store opens later on the pool.
        MttiReporter.reportClick(campaignId, offerId);
        queue(placementId, "click", EVENT_CLICK, placementConfig, "campaign_id", campaignId, "offer_id", offerId,
                "area", area, "ive_flag", iveFlag, "show_type", showType, "video_type", videoType,
                "session_id", sessionId, "reqid", oldSessionId, "cost", cost);
        // Wall clicks (type 1) are reported, but no listener hears them here.
        if (showType == 0) {
            listener.onRewardedAdClicked(placementId, campaignId);
        } else if (showType == 4) {
            listener.onSenInterstitialClicked();
            listener.onSenLeaveApplication();
        }
    }

    private static boolean open(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK is needed because the context here can be the application rather than an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A URL that no app can handle, such as one with an unknown scheme, throws here, and
            // the caller then tries the store URL.
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            SenLogger.e(TAG, "cannot open " + url, e);
            return false;
        }
    }

    /**
     * A navigation in an ad's web view, which carries the SDK's bridge: it stays in the view only
     * on the host of the page the view shows (the SDK's own files, or the ad's own site); any other
     * address opens outside the app.
     */
    public static boolean loadInPlace(WebView view, String url) {
        // Only hosts are compared: a link to another path on the page's own host loads in the
        // view, and a link to any other host is handed to open; with no page yet, String.valueOf
        // gives "null", which has no host.
        if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(String.valueOf(view.getUrl())).getHost())) {
            view.loadUrl(url);
        } else {
            open(view.getContext(), url);
        }
        return true;
    }

    /** Where the URL's redirects end: the first URL that is no http redirect. */
    static String resolveRedirects(String url) {
        String current = url;
        // At most 10 hops, and only while the URL starts with http; a deep link or store scheme
        // ends the walk and is returned as it is.
        for (int hop = 0; hop < 10 && current != null && current.startsWith("http"); hop++) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(current).openConnection();
                // Redirects are read by hand, one hop per request, so each Location can be seen
                // and a non-http target can be returned instead of followed.
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(10000);
                int code = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                // A 3xx code with a Location means another hop; anything else ends the walk at the
                // current URL.
                if (code < 300 || code >= 400 || location == null) {
                    return current;
                }
                // The Location is resolved against the current URL, so a relative one such as
                // /next keeps the current host.
                current = new URL(new URL(current), location).toString();
            } catch (java.net.MalformedURLException e) {
                // java.net.URL rejects schemes it has no handler for, so a redirect to such a deep
                // link lands here and its Location is returned raw; if the current URL itself was
                // malformed, there is no connection and the current URL is returned.
                return connection == null ? current : connection.getHeaderField("Location");
            } catch (Exception e) {
                return current;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        // After 10 hops the last URL reached is returned, even if it still redirects.
        return current;
    }

    private static void ping(final String url) {
        // Only http(s) URLs are called; the answer is never read, and a failure is logged and not
        // retried.
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = HttpUtil.openConnection(url, "GET", null, null);
                    connection.disconnect();
                } catch (Exception e) {
                    SenLogger.e(TAG, "ping " + url + " failed", e);
                }
            }
        });
    }

    // ---- the report queue

    private void queue(String placementId, String name, int eventId, PlacementConfig placementConfig,
                       Object... keyValues) {
        // Each report starts from the common parameters, then gets the placement id, then the
        // pairs, then the screen state, so later values replace earlier ones under the same key.
        JSONObject json = CommonParams.getInstance().buildCommonJson();
        try {
            json.put("placement_id", placementId);
            // Pairs are read two at a time and an odd trailing element is ignored: ("uuid", "u1",
            // "call_no", 3) puts uuid u1 and call_no 3.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                json.putOpt((String) keyValues[i], keyValues[i + 1]);
            }
            if (placementConfig != null) {
                placementConfig.putInto(json);
            }
        } catch (JSONException e) {
            // A bad value, such as a NaN number, stops the JSON at that point, but the partial
            // report is still queued.
            SenLogger.e(TAG, "report " + name, e);
        }
        // Goes through trackEvent, so every queued report is stored and then triggers a flush.
        trackEvent(placementId, new EventAnalyzeData(name, eventId, json));
    }

    /**
     * Sends every queued report to the data server, one batch per table, each cleared once the
     * server took it; what fails stays queued for the next flush.
     */
    public void flushReports() {
        // Nothing is sent before a valid config or while its report switch is off; the reports
        // stay stored for a later flush.
        if (!isConfigReady() || !sdkConfig.getSettings().isReportDataSwitch()) {
            return;
        }
        // A report queued while a flush runs gets one more pass from that flush.
        flushAgain.set(true);
        // Only the caller that flips flushing from false to true starts a sender; the others
        // return, since their flushAgain is already set for that sender.
        if (!flushing.compareAndSet(false, true)) {
            return;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // getAndSet clears the request before each pass starts, so only requests made
                    // during that pass cause another one.
                    while (flushAgain.getAndSet(false)) {
                        sendQueued();
                    }
                } finally {
                    // finally clears the busy flag even when a pass throws, so one failure cannot
                    // block flushing for good.
                    flushing.set(false);
                }
                // A request made after the loop ended but before flushing was cleared found the
                // sender busy; this second check starts a new sender for it.
                if (flushAgain.get()) {
                    flushReports();
                }
            }
        });
    }

    private void sendQueued() {
        DataBaseStorage storage = DataBaseStorage.getInstance(staticContext);
        if (storage == null) {
            return;
        }
        // The four tables go out one after another as separate batches to the same data URL, and
        // each is cleared only when its own post got a 200.
        String url = sdkConfig.getSettings().getDataUrl();
        // EventTracker's sessions are flushed before the tables are read.
        EventTracker.getInstance(staticContext).flushSessions();
        ArrayList<EventAnalyzeData> analyzes = storage.loadEventAnylizes();
        JSONArray list = new JSONArray();
        for (EventAnalyzeData data : analyzes) {
            list.put(data.toJsonObj());
        }
        if (send(url, "event", list)) {
            // The clear gets the number of entries loaded, which is the number just sent.
            storage.clearEventAnylizes(analyzes.size());
        }
        ArrayList<EventAnalyzeData> iveAnalyzes = storage.loadIveAnylizes();
        list = new JSONArray();
        for (EventAnalyzeData data : iveAnalyzes) {
            list.put(data.toJsonObj());
        }
        if (send(url, "sps_event", list)) {
            storage.clearIveAnylizes(iveAnalyzes.size());
        }
        list = new JSONArray();
        ArrayList<String> errors = storage.loadErrors();
        for (String error : errors) {
            try {
                // An unreadable stored error is logged and left out of the batch but still counted
                // in errors.size(), so a successful send clears it too.
                list.put(new JSONObject(error));
            } catch (JSONException e) {
                SenLogger.e(TAG, "stored error unreadable", e);
            }
        }
        if (send(url, "error", list)) {
            storage.clearErrors(errors.size());
        }
        list = new JSONArray();
        // The "RV" events written by RewardedVideoEventsManager.log are read back from the same
        // storage here.
        ArrayList<EventData> events = storage.loadEvents(RewardedVideoEventsManager.EVENT_TYPE);
        for (EventData event : events) {
            try {
                // Each log event is sent as event_id, timestamp and data, with its stored data
                // text parsed back into an object.
                list.put(new JSONObject().put("event_id", event.getEventId()).put("timestamp", event.getTimeStamp())
                        .put("data", new JSONObject(event.getAdditionalData())));
            } catch (JSONException e) {
                SenLogger.e(TAG, "stored event unreadable", e);
            }
        }
        if (send(url, "log", list)) {
            storage.clearEvents(RewardedVideoEventsManager.EVENT_TYPE, events.size());
        }
    }

    private boolean send(String url, String type, JSONArray list) {
        // An empty batch returns false, so no request is made and nothing is cleared.
        if (list.length() == 0) {
            return false;
        }
        try {
            // The body is {"type": ..., "list": [...]}; the answer's body is ignored, and only its
            // 200 status counts.
            post(url, new JSONObject().put("type", type).put("list", list));
            return true;
        } catch (Exception e) {
            SenLogger.e(TAG, "sending " + list.length() + " " + type + " reports failed: " + e);
            return false;
        }
    }
}
