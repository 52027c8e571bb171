/*
 * Fans SDK events out to whichever app listeners are registered, one per interface, by posting
 * each call onto a private looper thread. Some callbacks first log an analytics event or record a
 * show result through AdSdkController on the caller's thread; that happens whether or not a
 * listener is set. Callbacks that build a show id read the static context stored by setAppContext.
 * onAdWallAdCredited and onSenInterstitialDismissed call their listener directly instead of
 * posting, and a few callbacks do nothing.
 */
package com.fennora.sdk.listener;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fennora.sdk.events.EventData;
import com.fennora.sdk.events.RewardedVideoEventsManager;
import com.fennora.sdk.model.SENError;
import com.fennora.sdk.sen.AdSdkController;
import com.fennora.sdk.sen.ImpressionDataBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves all six interfaces. Each listener slot is independent, so callbacks for an
 * unregistered kind are dropped without effect on the others.
 */
public class ListenerDispatcher implements AdWallListener, RewardedAdListener,
        PlayIconAdListener, ConfigInitializerListener, InterstitialAdListener, BgameAdListener {

    /**
     * Each slot is read twice per event: by canDispatch on the caller's thread, and again inside
     * the posted task. If a setter stores null in between, the event is dropped.
     */
    private AdWallListener adWallListener;
    private RewardedAdListener rewardedAdListener;
    private PlayIconAdListener playIconListener;
    private ConfigInitializerListener configListener;
    private InterstitialAdListener interstitialListener;
    private BgameAdListener bgameListener;

    /**
     * Started in the constructor. Its handler exists only after run() has prepared the looper; a
     * post made before that point waits for it.
     */
    private LooperThread dispatchThread;
    private final String logTag = "ListenersWrapper";
    /**
     * Static, so calling setAppContext on any instance replaces the context for every instance.
     */
    private static Context appContext;
    /**
     * Used only to log elapsed milliseconds in onInitSuccess. It stays 0 if setAppContext is not
     * called, so the log then prints the raw clock value.
     */
    private long initStartTime = 0;
    private int displayType;

    /**
     * Starts the looper thread at once, so each dispatcher owns its own thread.
     */
    public ListenerDispatcher() {
        dispatchThread = new LooperThread();
        dispatchThread.start();
    }

    /**
     * Also restarts the timer that onInitSuccess reports against, so the logged time is measured
     * from this call.
     */
    public void setAppContext(Context context) {
        ListenerDispatcher.appContext = context;
        initStartTime = System.currentTimeMillis();
    }


    /**
     * Every forwarding callback passes through this check on the calling thread, and each check
     * writes a log line under the tag "tago".
     */
    private boolean canDispatch(Object listener) {
        Log.i("tago", "csc: " + listener + ", " + dispatchThread);
        return listener != null && dispatchThread != null;
    }

    /**
     * All tasks go to one looper, so delivery order matches posting order. A listener that throws
     * is logged, and the looper goes on with the next task.
     */
    private void postToDispatchThread(final Runnable r) {
        if (dispatchThread == null) {
            return;
        }

        //Getting the dispatch thread handler
        Handler handler = dispatchThread.getHandler();
        // getHandler can block the caller until the looper thread has built its handler. A null
        // comes back only if that wait was interrupted, and the event is then silently dropped.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        r.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * The setters only store the reference. Events fired while a slot is null are not queued, so
     * registering later does not replay them.
     */
    public void setAdWallListener(AdWallListener adWallListener) {
        this.adWallListener = adWallListener;
    }

    public void setRewardedAdListener(RewardedAdListener rewardedAdListenerListener) {
        this.rewardedAdListener = rewardedAdListenerListener;
    }

    public void setInterstitialListener(InterstitialAdListener interstitialListener) {
        this.interstitialListener = interstitialListener;
    }

    public void setPlayIconListener(PlayIconAdListener playIconListener) {
        this.playIconListener = playIconListener;
    }

    public void setBgameListener(BgameAdListener bgameListener) {
        this.bgameListener = bgameListener;
    }


    public void setConfigListener(ConfigInitializerListener configListener) {
        this.configListener = configListener;
    }

    /**
     * Returns the app's own listener, not this dispatcher.
     */
    public ConfigInitializerListener getConfigListener() {
        return configListener;
    }

    /**
     * Builds a provider-info object with status as the string "true" or "false", adds errorCode
     * only when an error is given, and logs it before forwarding.
     */
    @Override
    public void onAdWallAvailabilityChanged(String placementId, final boolean isAvailable, final SENError error) {
        String msg = "onAdWallAvailabilityChanged(isAvailable: " + isAvailable + ")";
        if (error != null) {
            msg += ", error: " + error.getErrorMessage();
        }

        JSONObject jsonObject = ImpressionDataBuilder.createProviderInfo(false);
        try {
            jsonObject.put("status", String.valueOf(isAvailable));
            if (null != error) {
                jsonObject.put("errorCode", error.getErrorCode());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logged whether or not an ad wall listener is registered.
        EventData eventData = new EventData(302, jsonObject);
        RewardedVideoEventsManager.getInstance().log(eventData);

        final String finalPlacementId = placementId;
        if (canDispatch(adWallListener)) {
            postToDispatchThread(new Runnable() {
                @Override
                public void run() {
                    if (adWallListener != null) {
                        adWallListener.onAdWallAvailabilityChanged(finalPlacementId, isAvailable, error);
                    }
                }
            });
        }

    }

    /**
     * Records a show with status "1" and an empty error code before notifying. The record is made
     * even when no listener is set.
     */
    @Override
    public void onAdWallOpened(String placementId) {
        String data = ImpressionDataBuilder.getShowUuid(appContext, 1, placementId);
        AdSdkController.getInstance().trackOfferEvent(placementId, data, "show", 0, "1", "", -1, -1, "");

        final String finalPlacementId = placementId;
        if (canDispatch(adWallListener)) {
            postToDispatchThread(new Runnable() {
                @Override
                public void run() {
                    if (adWallListener != null) {
                        adWallListener.onAdWallOpened(finalPlacementId);
                    }
                }
            });
        }
    }

    /**
     * Expects a non-null error, because its code is turned into a string for tracking before
     * anything checks it.
     */
    @Override
    public void onAdWallShowFailed(String placementId, final SENError error) {
        String data = ImpressionDataBuilder.getShowUuid(appContext, 1, placementId);
        AdSdkController.getInstance().trackOfferEvent(placementId, data, "show", 0, "0", error.getErrorCode() + "", -1, -1, "");

        final String finalPlacementId = placementId;
        if (canDispatch(adWallListener)) {
            postToDispatchThread(new Runnable() {
                @Override
                public void run() {
                    if (adWallListener != null) {
                        adWallListener.onAdWallShowFailed(finalPlacementId, error);
                    }
                }
            });
        }
    }

    /**
     * Does nothing. Ad wall rewards reach the listener through dispatchAdWallRewarded, which also
     * carries the credit id.
     */
    @Override
    public void onAdWallRewarded(final String placementId, final String name, final String reward) {

    }

    /**
     * The app callback runs first, then setRewardEarned runs on the same dispatch thread if the
     * config is ready. If the listener throws, the wrapper catches the exception and
     * setRewardEarned is skipped. With no ad wall listener, nothing is posted and no reward is
     * recorded.
     */
    public void dispatchAdWallRewarded(final String placementId, final String name, final String reward, final String creditId) {
        final String finalPlacementId = placementId;
        if (canDispatch(adWallListener)) {
            postToDispatchThread(new Runnable() {
                @Override
                public void run() {
                    if (adWallListener != null) {
                        adWallListener.onAdWallRewarded(finalPlacementId, name, reward);
                    }

                    if (AdSdkController.getInstance().isConfigReady()) {
                        AdSdkController.getInstance().setRewardEarned(finalPlacementId, creditId);
                    }
                }
            });
        }
    }

    /**
     * Runs on the caller's thread because the listener's boolean is returned to the caller.
     * Returns false when no listener is set.
     */
    @Override
    public boolean onAdWallAdCredited(final int credits, int total, final boolean isTotalCreditAvailable) {
        boolean result = false;
        if (adWallListener != null) {
            result = adWallListener.onAdWallAdCredited(credits, total, isTotalCreditAvailable);
        }

        return result;
    }

    /**
     * Forwards the error as given, including null.
     */
    @Override
    public void onGetAdWallAdCreditsFailed(final SENError error) {
        if (canDispatch(adWallListener)) {
            postToDispatchThread(new Runnable() {
                @Override
                public void run() {
                    if (adWallListener != null) {
                        adWallListener.onGetAdWallAdCreditsFailed(error);
                    }
                }
            });
        }
    }

    /**
     * Forwards only; no show tracking happens on close.
     */
    @Override
    public void onAdWallClosed(String placementId) {
        final String finalPlacementId = placementId;
        if (canDispatch(adWallListener)) {
            postToDispatchThread(new Runnable() {
                @Override
                public void run() {
                    if (adWallListener != null) {
                        adWallListener.onAdWallClosed(finalPlacementId);
                    }
                }
            });
        }
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    /**
     * Unlike onAdWallOpened, records nothing and only forwards.
     */
    @Override
    public void onRewardedAdOpened(String placementId) {
        final String finalPlacementId = placementId;
        if (canDispatch(rewardedAdListener)) {
            postToDispatchThread(new Runnable() {
                @Override
                public void run() {
                    if (rewardedAdListener != null) {
                        rewardedAdListener.onRewardedAdOpened(finalPlacementId);
                    }
                }
            });
        }
    }

    @Override
    public void onRewardedAdClosed(String placementId) {
        final String finalPlacementId = placementId;
        if (canDispatch(rewardedAdListener)) {
            postToDispatchThread(new Runnable() {
                @Override
                public void run() {
                    if (rewardedAdListener != null) {
                        rewardedAdListener.onRewardedAdClosed(finalPlacementId);
                    }
                }
            });
        }
    }

    /**
     * Logs the error text, or "null" when there is no error, before forwarding.
     */
    @Override
    public void onRewardedAdAvailabilityChanged(String placementId, final boolean available, final SENError error) {
        Log.i("tago", "onRewardedAdAvailabilityChanged " + available + " error: "
                + (error != null ? error.toString() : error));

        final String finalPlacementId = placementId;
        if (canDispatch(rewardedAdListener)) {
            postToDispatchThread(new Runnable() {
                @Override
                public void run() {
                    if (rewardedAdListener != null) {
                        rewardedAdListener.onRewardedAdAvailabilityChanged(finalPlacementId, available, error);
                    }
                }
            });
        }
    }

    /**
     * Amount, unit and extra info reach the listener as the same strings that were passed in.
     */
    @Override
    public void onRewardedAdRewarded(String placementId, final String amount, final String currencyUnit, final String extraInfo) {
        final String finalPlacementId = placementId;
        if (canDispatch(rewardedAdListener)) {
            postToDispatchThread(new Runnable() {
                @Override
                public void run() {
                    if (rewardedAdListener != null) {
                        rewardedAdListener.onRewardedAdRewarded(finalPlacementId, amount, currencyUnit, extraInfo);
                    }
                }
            });
        }
    }

    /**
     * Expects a non-null error. It records a failed show, with 0 as the show-id argument where the
     * ad wall uses 1, then logs an analytics event and forwards.
     */
    @Override
    public void onRewardedAdShowFailed(String placementId, final SENError error) {
        String data = ImpressionDataBuilder.getShowUuid(appContext, 0, placementId);
        AdSdkController.getInstance().trackOfferEvent(placementId, data, "show", 0, "0", error.getErrorCode() + "", -1, 0, "");
        JSONObject jsonObject = ImpressionDataBuilder.createProviderInfo(true);
        try {
            jsonObject.put("status", "false");
            // Only error code 524 adds "reason": 1; errorCode is added for every failure.
            if (error.getErrorCode() == 524) {
                jsonObject.put("reason", 1);
            }

            jsonObject.put("errorCode", error.getErrorCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logged whether or not a rewarded listener is registered.
        EventData eventData = new EventData(17, jsonObject);
        RewardedVideoEventsManager.getInstance().log(eventData);

        final String finalPlacementId = placementId;
        if (canDispatch(rewardedAdListener)) {
            postToDispatchThread(new Runnable() {
                @Override
                public void run() {
                    if (rewardedAdListener != null) {
                        rewardedAdListener.onRewardedAdShowFailed(finalPlacementId, error);
                    }
                }
            });
        }
    }

    /**
     * The creative string is forwarded untouched, with no tracking.
     */
    @Override
    public void onRewardedAdClicked(String placementId, final String creative) {
        final String finalPlacementId = placementId;
        if (canDispatch(rewardedAdListener)) {
            postToDispatchThread(new Runnable() {
                @Override
                public void run() {
                    if (rewardedAdListener != null) {
                        rewardedAdListener.onRewardedAdClicked(finalPlacementId, creative);
                    }
                }
            });
        }
    }

    /**
     * Captures the parameter directly, which works because it is never reassigned.
     */
    @Override
    public void onRewardedAdStarted(String placementId) {
        if (canDispatch(rewardedAdListener)) {
            postToDispatchThread(new Runnable() {
                @Override
                public void run() {
                    if (rewardedAdListener != null) {
                        rewardedAdListener.onRewardedAdStarted(placementId);
                    }
                }
            });
        }
    }

    /**
     * Does nothing, so a registered rewarded listener never receives this event from the
     * dispatcher.
     */
    @Override
    public void onRewardedAdEnded(String placementId) {
    }

    /**
     * The log shows milliseconds since setAppContext. For example, set at 1,000 and called at
     * 4,500, it prints "3500 onInit(true)".
     */
    @Override
    public void onInitSuccess(final boolean webViewImpressionEnabled) {
        Log.v("tag", (System.currentTimeMillis() - initStartTime) + " onInit(" + webViewImpressionEnabled + ")");

        if (canDispatch(configListener)) {
            postToDispatchThread(new Runnable() {
                @Override
                public void run() {
                    if (configListener != null) {
                        configListener.onInitSuccess(webViewImpressionEnabled);
                    }
                }
            });
        }
    }

    /**
     * Forwards the failure message unchanged.
     */
    @Override
    public void onInitFailed(final String message) {
        if (canDispatch(configListener)) {
            postToDispatchThread(new Runnable() {
                @Override
                public void run() {
                    if (configListener != null) {
                        configListener.onInitFailed(message);
                    }
                }
            });
        }
    }

    /**
     * Only forwards; the caller decides when fifteen seconds have passed.
     */
    @Override
    public void onStillInProgressAfter15Secs() {

        if (canDispatch(configListener)) {
            postToDispatchThread(new Runnable() {
                @Override
                public void run() {
                    if (configListener != null) {
                        configListener.onStillInProgressAfter15Secs();
                    }
                }
            });
        }
    }

    /**
     * Plain forward with no tracking, as for the other play icon events except a failed display.
     */
    @Override
    public void onPlayIconAdDisplayed(String placementId) {
        final String finalPlacementId = placementId;
        if (canDispatch(playIconListener)) {
            postToDispatchThread(new Runnable() {
                @Override
                public void run() {
                    if (playIconListener != null) {
                        playIconListener.onPlayIconAdDisplayed(finalPlacementId);
                    }
                }
            });
        }
    }

    /**
     * Forwards the hide event for the placement.
     */
    @Override
    public void onPlayIconAdHided(String placementId) {
        final String finalPlacementId = placementId;
        if (canDispatch(playIconListener)) {
            postToDispatchThread(new Runnable() {
                @Override
                public void run() {
                    if (playIconListener != null) {
                        playIconListener.onPlayIconAdHided(finalPlacementId);
                    }
                }
            });
        }
    }

    /**
     * Forwards availability and error together, including a null error.
     */
    @Override
    public void onPlayIconAdAvailabilityChanged(String placementId, final boolean isAvailable, final SENError error) {
        final String finalPlacementId = placementId;
        if (canDispatch(playIconListener)) {
            postToDispatchThread(new Runnable() {
                @Override
                public void run() {
                    if (playIconListener != null) {
                        playIconListener.onPlayIconAdAvailabilityChanged(finalPlacementId, isAvailable, error);
                    }
                }
            });
        }
    }

    /**
     * Expects a non-null error. It records a failed show with 2 as the show-id argument, then
     * forwards.
     */
    @Override
    public void onPlayIconAdDisplayFailed(String placementId, final SENError error) {
        String data = ImpressionDataBuilder.getShowUuid(appContext, 2, placementId);
        AdSdkController.getInstance().trackOfferEvent(placementId, data, "show", 0, "0", error.getErrorCode() + "", -1, 0, "");

        final String finalPlacementId = placementId;
        if (canDispatch(playIconListener)) {
            postToDispatchThread(new Runnable() {
                @Override
                public void run() {
                    if (playIconListener != null) {
                        playIconListener.onPlayIconAdDisplayFailed(finalPlacementId, error);
                    }
                }
            });
        }
    }

    /**
     * Forwards the clicked creative unchanged.
     */
    @Override
    public void onPlayIconAdClicked(String placementId, final String creative) {
        final String finalPlacementId = placementId;
        if (canDispatch(playIconListener)) {
            postToDispatchThread(new Runnable() {
                @Override
                public void run() {
                    if (playIconListener != null) {
                        playIconListener.onPlayIconAdClicked(finalPlacementId, creative);
                    }
                }
            });
        }
    }

    /**
     * Records the show the same way onAdWallOpened does, with 1 as the show-id argument and status
     * "1".
     */
    @Override
    public void onAdOpened(String placement) {
        String triggerData = ImpressionDataBuilder.getShowUuid(appContext, 1, placement);
        AdSdkController.getInstance().trackOfferEvent(placement, triggerData, "show", 0, "1", "", -1, -1, "");

        final String finalPlacementId = placement;
        if (canDispatch(bgameListener)) {
            postToDispatchThread(new Runnable() {
                @Override
                public void run() {
                    if (bgameListener != null) {
                        bgameListener.onAdOpened(finalPlacementId);
                    }
                }
            });
        }
    }

    /**
     * Forwards the close with no tracking.
     */
    @Override
    public void onAdClosed(String placement) {
        final String finalPlacementId = placement;
        if (canDispatch(bgameListener)) {
            postToDispatchThread(new Runnable() {
                @Override
                public void run() {
                    if (bgameListener != null) {
                        bgameListener.onAdClosed(finalPlacementId);
                    }
                }
            });
        }
    }

    /**
     * Tolerates a null error: tracking is skipped, but the listener still receives the null.
     */
    @Override
    public void onAdFailed(final SENError senError, String placement) {
        String data = ImpressionDataBuilder.getShowUuid(appContext, 1, placement);
        if (null != senError)
            AdSdkController.getInstance().trackOfferEvent(placement, data, "show", 0, "0", senError.getErrorCode() + "", -1, 0, "");
        final String finalPlacementId = placement;
        if (canDispatch(bgameListener)) {
            postToDispatchThread(new Runnable() {
                @Override
                public void run() {
                    if (bgameListener != null) {
                        bgameListener.onAdFailed(senError, finalPlacementId);
                    }
                }
            });
        }
    }

    /**
     * Unlike dispatchAdWallRewarded, records no reward with AdSdkController.
     */
    @Override
    public void onGetRewarded(String placement, final String name, final String reward, final String extraInfo) {
        final String finalPlacementId = placement;
        if (canDispatch(bgameListener)) {
            postToDispatchThread(new Runnable() {
                @Override
                public void run() {
                    if (bgameListener != null) {
                        bgameListener.onGetRewarded(finalPlacementId, name, reward, extraInfo);
                    }
                }
            });
        }
    }

    /**
     * Forwards the load with no tracking.
     */
    @Override
    public void onSenInterstitialLoaded() {
        if (canDispatch(interstitialListener)) {
            postToDispatchThread(new Runnable() {
                @Override
                public void run() {
                    if (interstitialListener != null) {
                        interstitialListener.onSenInterstitialLoaded();
                    }
                }
            });
        }
    }

    /**
     * Records a failed show only when fromShow is true, and in that case expects a non-null error.
     * Load failures are forwarded without tracking.
     */
    @Override
    public void onSenInterstitialFailed(String placementId, final SENError error, final boolean fromShow) {
        Log.i("mopub", "onSenInterstitialFailed " + (error != null ? error.toString() : error));

        if (fromShow) {
        String data = ImpressionDataBuilder.getShowUuid(appContext, 4, placementId);
        AdSdkController.getInstance().trackOfferEvent(placementId, data, "show", 0, "0", error.getErrorCode() + "", -1, 0, "");
        }

        final String finalPlacementId = placementId;
        if (canDispatch(interstitialListener)) {
            postToDispatchThread(new Runnable() {
                @Override
                public void run() {
                    if (interstitialListener != null) {
                        interstitialListener.onSenInterstitialFailed(finalPlacementId, error, fromShow);
                    }
                }
            });
        }
    }

    /**
     * Forwards the shown event.
     */
    @Override
    public void onSenInterstitialShown() {
        if (canDispatch(interstitialListener)) {
            postToDispatchThread(new Runnable() {
                @Override
                public void run() {
                    if (interstitialListener != null) {
                        interstitialListener.onSenInterstitialShown();
                    }
                }
            });
        }
    }

    /**
     * Forwards the click.
     */
    @Override
    public void onSenInterstitialClicked() {
        if (canDispatch(interstitialListener)) {
            postToDispatchThread(new Runnable() {
                @Override
                public void run() {
                    if (interstitialListener != null) {
                        interstitialListener.onSenInterstitialClicked();
                    }
                }
            });
        }
    }

    /**
     * Forwards the impression.
     */
    @Override
    public void onSenInterstitialImpression() {
        if (canDispatch(interstitialListener)) {
            postToDispatchThread(new Runnable() {
                @Override
                public void run() {
                    if (interstitialListener != null) {
                        interstitialListener.onSenInterstitialImpression();
                    }
                }
            });
        }
    }

    /**
     * Does nothing, so the interstitial listener never receives this event from the dispatcher.
     */
    @Override
    public void onSenLeaveApplication() {
    }

    /**
     * Called directly on the caller's thread instead of being posted. It can therefore reach the
     * listener before earlier events that are still queued on the dispatch thread.
     */
    @Override
    public void onSenInterstitialDismissed() {
        if (interstitialListener != null) {
            interstitialListener.onSenInterstitialDismissed();
        }
    }

    //Looper thread on which listener callbacks are dispatched.
    private class LooperThread extends Thread {

        /**
         * Written in run and read in getHandler, both under this thread object's lock.
         */
        private Handler handler;

        //Override thread run method and create Looper.
        @Override
        public void run() {
            try {
                // Must come before the Handler is built, because a Handler created with no
                // arguments binds to the current thread's looper.
                Looper.prepare();
                //Instantiate Handler
                synchronized (this) {
                    // notifyAll wakes every caller blocked in getHandler, not just one.
                    handler = new Handler();
                    notifyAll();
                }
                // Blocks here, running posted tasks in order for as long as the looper runs.
                Looper.loop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //Getting the handler for this thread, waiting until run() has created it
        public synchronized Handler getHandler() {
            // Loops so that a wakeup before the handler exists goes back to waiting.
            while (handler == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    // An interrupt during the wait yields null, which makes postToDispatchThread
                    // drop the task.
                    return null;
                }
            }
            return handler;
        }
    }

}
