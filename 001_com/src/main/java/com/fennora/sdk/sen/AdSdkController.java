package com.fennora.sdk.sen;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.fennora.sdk.CommonParams;
import com.fennora.sdk.config.SdkConfig;
import com.fennora.sdk.config.ServerConfig;
import com.fennora.sdk.executor.TaskExecutor;
import com.fennora.sdk.listener.AdWallListener;
import com.fennora.sdk.listener.BgameAdListener;
import com.fennora.sdk.listener.ConfigInitializerListener;
import com.fennora.sdk.listener.InterstitialAdListener;
import com.fennora.sdk.listener.ListenerDispatcher;
import com.fennora.sdk.listener.PlayIconAdListener;
import com.fennora.sdk.listener.RewardedAdListener;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.websdk.net.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * The SDK's controller behind SEN: it keeps the app's settings and listeners, requests and holds
 * the server config, and runs the SDK's parts once the config is ready. A lazy singleton that is
 * safe to use before init.
 */
public class AdSdkController {
    private static final String TAG = "AdSdkController";
    private static final String PREF_CONFIG = "sdk_config";
    private static final long STILL_IN_PROGRESS_MILLIS = 15000;

    private static AdSdkController instance;
    private static Context staticContext;

    private final ListenerDispatcher listener = new ListenerDispatcher();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile SdkConfig sdkConfig;
    private String appKey = "";
    private String userId = "";
    private Boolean gdprConsent;
    public volatile boolean inBackground = false;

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
        return staticContext;
    }

    /**
     * Saves the context and app key and requests the config; the app's ConfigInitializerListener
     * hears how that ended.
     */
    public void init(Application application, String appKey) {
        staticContext = application.getApplicationContext();
        this.appKey = appKey == null ? "" : appKey;
        listener.setAppContext(staticContext);
        if (gdprConsent == null) {
            gdprConsent = ImpressionDataBuilder.isGdprEnabled(staticContext);
        } else {
            ImpressionDataBuilder.setGdpr(staticContext, gdprConsent);
        }
        requestConfig(staticContext, true);
    }

    /**
     * Fetches the config on a worker thread. With notifyListener the app hears onInitSuccess or
     * onInitFailed, and onStillInProgressAfter15Secs when no answer came within 15 s.
     */
    public void requestConfig(final Context context, final boolean notifyListener) {
        final boolean[] answered = {false};
        if (notifyListener) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!answered[0]) {
                        listener.onStillInProgressAfter15Secs();
                    }
                }
            }, STILL_IN_PROGRESS_MILLIS);
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String error;
                try {
                    String json = post(ServerConfig.getConfigUrl(), CommonParams.getInstance().buildCommonJson());
                    SdkConfig config = new SdkConfig(context, appKey, "", json);
                    if (config.isValid()) {
                        sdkConfig = config;
                        ImpressionDataBuilder.setPrefString(context, PREF_CONFIG, json);
                        answered[0] = true;
                        SenLogger.d(TAG, "config ready");
                        if (notifyListener) {
                            listener.onInitSuccess(config.getSettings().isDisplay());
                        }
                        return;
                    }
                    error = "invalid config";
                } catch (Exception e) {
                    error = "config request failed: " + e;
                }
                answered[0] = true;
                SenLogger.e(TAG, error);
                if (notifyListener) {
                    listener.onInitFailed(error);
                }
            }
        });
    }

    /**
     * POSTs the JSON to the url and returns the answer's body; an answer other than 200 throws.
     */
    static String post(String url, org.json.JSONObject body) throws Exception {
        HttpURLConnection connection = HttpUtil.openConnection(url, "POST", null, body);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    public SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    /**
     * The base of the relative asset URLs in offers (config "material_url").
     */
    public String getResourceBaseUrl() {
        return isConfigReady() ? sdkConfig.getSettings().getMaterialUrl() : "";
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

    public void setUserId(String userId) {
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
        setGdprStatus(staticContext, consent);
    }

    public void setGdprStatus(Context context, boolean consent) {
        gdprConsent = consent;
        ImpressionDataBuilder.setGdpr(context, consent);
    }

    public boolean isGdprConsent() {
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

    public void setAdWallListener(AdWallListener adWallListener) {
        listener.setAdWallListener(adWallListener);
    }

    public void removeRewardedAdListener2() {
        listener.setRewardedAdListener(null);
    }

    public void removeAdWallListener2() {
        listener.setAdWallListener(null);
    }

    public void removePlayIconListener2() {
        listener.setPlayIconListener(null);
    }

    // The members below are joined to the offer, show and report parts by the issues that bring
    // those parts into the build.

    public void trackOfferEvent(String placementId, String uuid, String action, int eventId, String result,
                                String reason, int callNo, int abFlag, String offerId) {
        SenLogger.d(TAG, "trackOfferEvent " + action + " " + placementId + " " + result);
    }

    public void setRewardEarned(String placementId, String creditId) {
    }

    public void requestRewardedAd(String placementId) {
    }

    public void requestInterstitialAd(String placementId) {
    }

    public void requestAdWall(String placementId) {
    }

    public void requestPlayIconAd(String placementId) {
    }

    public void showRewardedAd2(String placementId) {
    }

    public void showInterstitialAd2(String placementId) {
    }

    public void showAdWall2(String placementId) {
    }

    public void displayPlayIconAd2(Activity activity, String placementId, FrameLayout layout, int width, int height,
                                   int xPos, int yPos, int onClickX, int onClickY, int screenOrientation) {
    }

    public void hidePlayIcon(String placementId, FrameLayout layout, boolean notify) {
    }

    public void setPlayIconVisibility(String placementId, Context context, FrameLayout layout, boolean visible) {
    }

    public boolean isRewardedAvailable(String placementId, int callNo) {
        return false;
    }

    public boolean isInterstitialAvailable(String placementId, int callNo) {
        return false;
    }

    public boolean isPlayIconAvailable(String placementId, int callNo) {
        return false;
    }

    public boolean isAdWallAvailable(String placementId, int callNo) {
        return false;
    }
}
