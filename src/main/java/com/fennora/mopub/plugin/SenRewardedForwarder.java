/*
 * Forwards the SEN SDK's rewarded-ad callbacks and init callbacks to MoPubRewardedVideoManager.
 * Each report is keyed by the adapter's class and the placement id the SDK gives. Construction
 * registers the instance as the SDK's only init listener, chaining a displaced interstitial
 * forwarder that is still waiting for init. On init success it repeats the adapter's load with the
 * saved extras and then notifies that forwarder. Most callbacks are posted to the activity's UI
 * thread. Opened and ended events are only logged. A static flag shared by all instances records
 * init for RewardedSdkInitializer and loadWithSdkInitialized.
 */
package com.fennora.mopub.plugin;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.Log;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.fennora.sdk.listener.ConfigInitializerListener;
import com.fennora.sdk.listener.RewardedAdListener;
import com.fennora.sdk.model.SENError;
import com.fennora.sdk.sen.AdSdkController;
import com.fennora.sdk.sen.SEN;

import java.util.Map;

public class SenRewardedForwarder implements ConfigInitializerListener, RewardedAdListener {
    /**
     * Shared by every rewarded forwarder but separate from the interstitial flag. onInitSuccess
     * sets it, and onInitFailed clears it for all instances.
     */
    private static boolean initialized = false;
    @NonNull
    Map<String, Object> serverExtras;
    @NonNull
    Map<String, String> localExtras;
    Activity activity;
    SenCustomEventReward rewardedEvent;
    /**
     * The interstitial forwarder that was the SDK's init listener, still waiting for init, when this
     * one took its place; it hears the init result too.
     */
    private ConfigInitializerListener waiting;

    public SenRewardedForwarder(Activity activity, @NonNull Map<String, Object> serverExtras, @NonNull Map<String, String> localExtras, SenCustomEventReward adRewardEvent) {
        this.rewardedEvent = adRewardEvent;
        this.activity = activity;
        this.serverExtras = serverExtras;
        this.localExtras = localExtras;
        // Only an interstitial forwarder whose shared flag is still false is chained. A displaced
        // rewarded forwarder gets no init callback from here.
        ConfigInitializerListener replaced = AdSdkController.getInstance().getConfigListener();
        if (replaced instanceof SenInterstitialForwarder && !((SenInterstitialForwarder) replaced).isInitialized()) {
            waiting = replaced;
        }
        SEN.setConfigInitializerListener(this);
    }

    @Override
    public void onRewardedAdOpened(final String placementId) {
        // Nothing goes to MoPub here. MoPub learns of the start from onRewardedAdStarted.
        Log.i("Ads", "onRewardedAdOpened pid= " + placementId);
    }

    @Override
    public void onRewardedAdClosed(final String placementId) {
        Log.i("Ads", "onRewardedAdClosed placementId: " + placementId);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Passing the adapter's class tells MoPub which custom event the placement belongs
                // to.
                MoPubRewardedVideoManager.onRewardedVideoClosed(rewardedEvent.getClass(), placementId);
            }
        });
    }

    @Override
    public void onRewardedAdAvailabilityChanged(final String placementId, boolean isAvailable, final SENError error) {
        Log.i("Ads", "onRewardedAdAvailabilityChanged placementId: " + placementId + " isAvailable: " + isAvailable + ", error= " + error);
        // Availability is the load result: true reports a successful load.
        if (isAvailable) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(rewardedEvent.getClass(), placementId);
                }
            });
        } else {

            // With no error, and for code 534, an unavailable ad reports nothing. Other codes
            // report a load failure.
            if (null != error) {
                int errorCode = error.getErrorCode();
                if (errorCode == 534) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MoPubRewardedVideoManager.onRewardedVideoLoadFailure(rewardedEvent.getClass(), placementId, toMoPubErrorCode(error.getErrorCode()));
                    }
                });
            }
        }
    }

    @Override
    public void onRewardedAdRewarded(final String placementId, final String amount, final String currency, String extra) {
        Log.i("Ads", "onRewardedAdRewarded placementId: " + placementId + " amount : " + amount);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For example, "5" gives a reward of 5 in currency; a decimal amount is cut to its
                // whole part, and one that is no number counts as 0.
                int value = 0;
                try {
                    value = (int) Double.parseDouble(amount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The parsed whole number and the SDK's currency string go to MoPub as a
                // successful reward, even when the parse gave 0.
                MoPubReward reward = MoPubReward.success(currency, value);
                MoPubRewardedVideoManager.onRewardedVideoCompleted(rewardedEvent.getClass(), placementId, reward);
            }
        });
    }

    /**
     * A show failure is reported to MoPub as a playback error.
     */
    @Override
    public void onRewardedAdShowFailed(final String placementId, final SENError error) {
        Log.i("Ads", "onRewardedAdShowFailed pid= " + placementId + ", error= " + error);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no error, 600 is used, which the default branch of toMoPubErrorCode turns
                // into UNSPECIFIED.
                int code = 600;
                if (null != error) {
                    code = error.getErrorCode();
                }
                Log.i("Ads", "sen adReward failed to show." + code);
                MoPubRewardedVideoManager.onRewardedVideoPlaybackError(rewardedEvent.getClass(), placementId, toMoPubErrorCode(code));
            }
        });
    }

    /**
     * Two SDK codes get their own MoPub code, and every other int becomes UNSPECIFIED, including
     * 531, which the interstitial mapping treats separately.
     */
    private static MoPubErrorCode toMoPubErrorCode(int errorCode) {
        switch (errorCode) {
            case 509:
                return MoPubErrorCode.NETWORK_NO_FILL;
            case 520:
                return MoPubErrorCode.NO_CONNECTION;
            default:
                return MoPubErrorCode.UNSPECIFIED;
        }
    }

    @Override
    public void onRewardedAdClicked(final String placementId, String adId) {
        Log.i("Ads", "onRewardedAdClicked pid= " + placementId + ", adId= " + adId);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MoPubRewardedVideoManager.onRewardedVideoClicked(rewardedEvent.getClass(), placementId);
            }
        });
    }

    @Override
    public void onRewardedAdStarted(final String pid) {
        Log.i("Ads", "onRewardedAdStarted: pid= " + pid);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The start is reported under the pid from the SDK, not the adapter's stored
                // placementId.
                MoPubRewardedVideoManager.onRewardedVideoStarted(rewardedEvent.getClass(), pid);
            }
        });

    }

    @Override
    public void onRewardedAdEnded(String pid) {
        // The end is only logged. Completion reaches MoPub through onRewardedAdRewarded and
        // closing through onRewardedAdClosed.
        Log.i("Ads", "onRewardedAdEnded: pid= " + pid);

    }

    @Override
    public void onInitSuccess(boolean b) {
        Log.i("Ads", "onInitSuccess: " + b);
        initialized = true;
        try {
            // Reuses the extras saved at construction; an exception does not escape into the SDK
            // callback, and MoPub hears the load failed.
            rewardedEvent.loadWithSdkInitialized(activity, serverExtras, localExtras);
        } catch (Exception e) {
            e.printStackTrace();
            // The failure uses the adapter's placementId as it stood when the exception was
            // thrown.
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(rewardedEvent.getClass(), rewardedEvent.placementId, MoPubErrorCode.UNSPECIFIED);
        }
        // The chained interstitial forwarder hears of init only after this forwarder's load
        // attempt.
        if (waiting != null) {
            waiting.onInitSuccess(b);
        }
    }

    @Override
    public void onInitFailed(String s) {
        Log.i("Ads", "onInitFailed: " + s);
        // Failure itself sends nothing to MoPub for the rewarded ad. It clears the shared flag and
        // passes the message to a chained forwarder.
        initialized = false;
        if (waiting != null) {
            waiting.onInitFailed(s);
        }
    }

    @Override
    public void onStillInProgressAfter15Secs() {

    }

    /**
     * Reads the shared static flag, so any instance answers for all of them.
     */
    public boolean isInitialized() {
        return initialized;
    }
}
