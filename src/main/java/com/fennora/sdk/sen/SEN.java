package com.fennora.sdk.sen;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.FrameLayout;

import com.fennora.sdk.listener.AdWallListener;
import com.fennora.sdk.listener.BgameAdListener;
import com.fennora.sdk.listener.ConfigInitializerListener;
import com.fennora.sdk.listener.InterstitialAdListener;
import com.fennora.sdk.listener.LogListener;
import com.fennora.sdk.listener.PlayIconAdListener;
import com.fennora.sdk.listener.RewardedAdListener;
import com.fennora.sdk.utils.SenLogger;

/**
 * Static entry point. Every call forwards to the AdSdkController singleton, except setLogListener,
 * which goes to SenLogger. No state is kept in this class itself.
 */
public abstract class SEN {
    public static final float PERCENT_TO_POST_BONUS = 0.8f;
    public static final int KEY_REQUEST_SHOW_OFFER = 128;
    public static final String SDK_VERSION = "1.1.8.3";

    /**
     * Set the user id.
     */
    public static void setUserId(String id){
        AdSdkController.getInstance().setUserId(id);
    }

    /**
     * Init the SDK.
     *
     * @param application your application the {@link AdSdkController} will be attached to.
     */
    public static void init(Application application) {
        // Same as the two-argument init with an empty tracking code.
        init(application, "");
    }

    /**
     * Init the SDK.
     *
     * @param application  your application the {@link AdSdkController} will be attached to.
     * @param trackingCode the tracking code passed on to the SDK.
     */
    public static void init(Application application, String trackingCode) {
        // A null application or a null application context logs an error and returns, so nothing
        // is passed to the controller.
        if ((application == null) || (application.getApplicationContext() == null)) {
            SenLogger.e("SanObject", "init() ERROR!!!! Context should not be null");
            return;
        }
        AdSdkController.getInstance().init(application, trackingCode);
    }
    /**
     * Notify the SDK that the app was resumed.
     */
    public static void onResume() {
        AdSdkController.getInstance().onAppResume();
    }
    /**
     * Notify the SDK that the app was paused.
     */
    public static void onPause() {
        AdSdkController.getInstance().onAppPause();
    }

    public static void removeRewardedAdListener() {
        AdSdkController.getInstance().removeRewardedAdListener();
    }

    public static void removeAdWallListener() {
        AdSdkController.getInstance().removeAdWallListener();
    }

    public static void removePlayIconListener() {
        AdSdkController.getInstance().removePlayIconListener();
    }

    /**
     * Enable or disable tracking of the network state.
     *
     * @param context   the context that is used to track the network state.
     * @param isAllowed true if tracking should be enabled, else false.
     */
    public static void shouldTrackNetworkState(Context context, boolean isAllowed) {
        // The network-tracking flag is forwarded to the controller as its GDPR status, together
        // with this context.
        AdSdkController.getInstance().setGdprStatus(context, isAllowed);
    }

    /**
     * Request a rewarded video ad.
     *
     * @param placementId ID
     */
    public static void prepareRewardedAd(String placementId) {
        AdSdkController.getInstance().requestRewardedAd(placementId);
    }

    /**
     * Request an interstitial ad.
     *
     * @param placementId ID
     */

    public static void prepareInterstitial(String placementId) {
        AdSdkController.getInstance().requestInterstitialAd(placementId);
    }

    /**
     * Request a wall ad.
     *
     * @param placementId ID
     */
    public static void prepareWallAds(String placementId) {
        AdSdkController.getInstance().requestAdWall(placementId);
    }

    /**
     * Show a rewarded video ad.
     *
     * @param placementId ID
     */
    public static void showRewardedAd(String placementId) {
        AdSdkController.getInstance().showRewardedAd(placementId);
    }
    /**
     * Show an interstitial ad.
     *
     * @param placementId ID
     */
    public static void showInterstitialAd(String placementId) {
        AdSdkController.getInstance().showInterstitialAd(placementId);
    }

    public static void preparePlayIconAd(String placementId) {
        AdSdkController.getInstance().requestPlayIconAd(placementId);
    }

    /**
     * All arguments pass through unchanged. Sizes, positions, click points and orientation are not
     * checked here.
     */
    public static void showPlayIconAd(Activity parentActivity, String placementId, FrameLayout layout, int width, int height, int xPos, int yPos, int onClickX, int onClickY, int screenOrientation) {
        AdSdkController.getInstance().displayPlayIconAd(parentActivity, placementId, layout, width, height, xPos, yPos, onClickX, onClickY, screenOrientation);
    }

    public static void hidePlayIconAd(String placementId, Context context, FrameLayout frameLayout) {
        // context is not used here, and true is always passed as the last argument.
        AdSdkController.getInstance().hidePlayIcon(placementId, frameLayout, true);
    }


    /**
     * Show or hide an already loaded play icon ad.
     *
     * @param placementId  placement id
     * @param context      Context
     * @param frameLayout  FrameLayout which currently contains the playicon
     * @param isVisible    true, if the playicon ad should be displayed, else false
     */
    public static void playIconViewShowOrHide(String placementId, Context context, FrameLayout frameLayout, boolean isVisible) {
        AdSdkController.getInstance().setPlayIconVisibility(placementId, context, frameLayout, isVisible);
    }
    /**
     * Check whether a PlayIcon ad is available for the given placement.
     *
     * @param placementId ID
     * @return true if a PlayIcon ad is available, false otherwise.
     */
    public static boolean isPlayIconAdAvailable(String placementId) {
        // Each public availability check passes 1 as the second argument.
        return AdSdkController.getInstance().isPlayIconAvailable(placementId, 1);
    }

    /**
     * Check whether a rewarded video ad is available for the given placement.
     *
     * @return true if a rewarded video ad is available, false otherwise.
     */
    public static boolean isRewardedAdAvailable(String placementId) {
        return AdSdkController.getInstance().isRewardedAvailable(placementId, 1);
    }

    /**
     * Set the RewardedAdListener.
     *
     * @param rewardeddAdListener the listener onto which all the callbacks will be performed.
     */
    public static void setRewardedAdListener(RewardedAdListener rewardeddAdListener) {
        AdSdkController.getInstance().setRewardedListener(rewardeddAdListener);
    }

    /**
     * Set the InterstitialAdListener.
     *
     * @param interstitialAdListener the listener onto which all the callbacks will be performed.
     */
    public static void setInterstitialAdListener(InterstitialAdListener interstitialAdListener) {
        AdSdkController.getInstance().setInterstitialListener(interstitialAdListener);
    }

    /**
     * Set the PlayIconListener, so you get information about PlayIconAd callbacks.
     *
     * @param playIconListener the listener to be notified about PlayIconAd callbacks
     */
    public static void setPlayIconOfferListener(PlayIconAdListener playIconListener) {
        AdSdkController.getInstance().setPlayIconListener(playIconListener);
    }

    /**
     * Set the BgameAdListener, so you get information about BgameAds callbacks.
     * @param bgameAdListener the listner to be notified about BgameAd callbacks.
     */
    public static void setBgameAdListener(BgameAdListener bgameAdListener){
        AdSdkController.getInstance().setBgameListener(bgameAdListener);
    }

    /**
     * Set the configuration listener.
     *
     * @param configurationListener the listener to be notified
     */
    public static void setConfigInitializerListener(
            ConfigInitializerListener configurationListener) {
        AdSdkController.getInstance().setConfigListener(configurationListener);
    }

    /**
     * Does not touch AdSdkController, so it works whether or not init has run.
     */
    public static void setLogListener(LogListener logListener) {
        SenLogger.setLogListener(logListener);
    }

    public static void showAdWall(String placementId) {
        AdSdkController.getInstance().showAdWall(placementId);
    }

    public static boolean isAdWallAvailable(String placementId) {
        return AdSdkController.getInstance().isAdWallAvailable(placementId, 1);
    }

    public static boolean isInterstitialAvailable(String placementId) {
        return AdSdkController.getInstance().isInterstitialAvailable(placementId, 1);
    }

    public static void setAdWallListener(AdWallListener adWallListener) {
        AdSdkController.getInstance().setAdWallListener(adWallListener);
    }

    /**
     * Set GDPR true or false
     * @param isEnable the new GDPR value
     */
    public static void setGDPR(boolean isEnable){
        // Sets consent without a context, unlike shouldTrackNetworkState, which calls
        // setGdprStatus.
        AdSdkController.getInstance().setGdprConsent(isEnable);
    }

    /**
     * @return the value of GDPR.
     */
    public static boolean isGDPROpen(){
        return AdSdkController.getInstance().isGdprConsent();
    }

    /**
     * try to throw a exception
     */
    public static void tryException() {
        // Integer division by zero, so this always throws ArithmeticException. f is never read.
        int f = 10 / 0;
    }
}
