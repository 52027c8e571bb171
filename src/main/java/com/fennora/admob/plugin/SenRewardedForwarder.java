/*
 * Relays SEN SDK rewarded-ad and init callbacks to Google's rewarded mediation listener, naming
 * its adapter in each call and posting each call to the Activity's UI thread. Like the
 * interstitial forwarder, it takes the SDK's single init listener slot. It chains to an
 * interstitial forwarder that was still waiting for init, so one SEN.init serves both ad types.
 * RewardedInitializer and the adapter's isInitialized both read the static initialized flag, which
 * all rewarded forwarders share.
 */
package com.fennora.admob.plugin;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.fennora.sdk.listener.ConfigInitializerListener;
import com.fennora.sdk.listener.RewardedAdListener;
import com.fennora.sdk.model.SENError;
import com.fennora.sdk.sen.AdSdkController;
import com.fennora.sdk.sen.SEN;

public class SenRewardedForwarder implements ConfigInitializerListener, RewardedAdListener {
    /**
     * Static and separate from the interstitial flag. Each flag is set only when a forwarder of
     * its own type hears init, either directly or through chaining.
     */
    private static boolean initialized = false;
    private final MediationRewardedVideoAdListener listener;
    private final MediationRewardedVideoAdAdapter adapter;
    private Activity activity;
    /**
     * The interstitial forwarder that was the SDK's init listener, still waiting for init, when this
     * one took its place; it hears the init result too.
     */
    private ConfigInitializerListener waiting;

    public SenRewardedForwarder(Activity activity, MediationRewardedVideoAdListener mediationRewardedVideoAdListener, MediationRewardedVideoAdAdapter mediationRewardedVideoAdAdapter) {
        this.activity = activity;
        this.listener = mediationRewardedVideoAdListener;
        this.adapter = mediationRewardedVideoAdAdapter;
        // The listener is read before it is replaced. An interstitial forwarder is kept only if it
        // is not yet initialized, since one that is already initialized needs no init result.
        ConfigInitializerListener replaced = AdSdkController.getInstance().getConfigListener();
        if (replaced instanceof SenInterstitialForwarder && !((SenInterstitialForwarder) replaced).isInitialized()) {
            waiting = replaced;
        }
        SEN.setConfigInitializerListener(this);
    }

    

    @Override
    public void onRewardedAdOpened(String placementId) {
        Log.i("Ads", "onRewardedAdOpened pid= " + placementId);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                listener.onAdOpened(adapter);
            }
        });
    }

    @Override
    public void onRewardedAdClosed(String placementId) {
        Log.i("Ads", "onRewardedAdClosed placementId: " + placementId);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                listener.onAdClosed(adapter);
            }
        });
    }

    @Override
    public void onRewardedAdAvailabilityChanged(String placementId, boolean isAvailable, SENError senError) {
        // A change to unavailable, with or without an error, is only logged. No failure goes to
        // the listener from here.
        Log.i("Ads", "onRewardedAdAvailabilityChanged placementId: " + placementId + " isAvailable: " + isAvailable + ", error= " );
        if(isAvailable){
            activity.runOnUiThread(new Runnable() {
            public void run() {
                listener.onAdLoaded(adapter);
            }
        });
        }
    }

    

    @Override
    public void onRewardedAdRewarded(String placementId, String amount, String currency, String extra) {
        Log.i("Ads", "onRewardedAdRewarded placementId: " + placementId + " amount : "+ amount);
        activity.runOnUiThread(new Runnable() {
           
            public void run() {
                // A decimal amount is cut to its whole part, and one that is no number counts as 0.
                int value = 0;
                try {
                    // For example, "2.9" becomes 2 and "-1.5" becomes -1, and any value above the
                    // int range becomes Integer.MAX_VALUE.
                    value = (int) Double.parseDouble(amount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The SDK's currency string serves as the reward type.
                SenRewardItem senRewardItem = new SenRewardItem(currency, value);
                listener.onRewarded(adapter, senRewardItem);
            }
        });
    }

   

    @Override
    public void onRewardedAdShowFailed(String placementId, SENError senError) {
        Log.i("Ads", "onRewardedAdShowFailed pid= " + placementId + ", error= " + senError);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // A null error, as loadAd sends for a bad parameter, gives code 600. Show failures
                // reach Google as load failures.
                int error_code = 600;
                if (senError != null) {
                    error_code = senError.getErrorCode();
                }
                listener.onAdFailedToLoad(adapter, error_code);
            }
        });
    }

    

    @Override
    public void onRewardedAdClicked(String placementId, String adId) {
        Log.i("Ads", "onRewardedAdClicked pid= " + placementId + ", adId= " + adId );
        activity.runOnUiThread(new Runnable() {
            public void run() {
                listener.onAdClicked(adapter);
            }
        });
    }

    @Override
    public void onRewardedAdStarted(String placementId) {
        Log.i("Ads", "onRewardedAdStarted: pid= " + placementId);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                listener.onVideoStarted(adapter);
            }
        });
    }

    @Override
    public void onRewardedAdEnded(String placementId) {
        Log.i("Ads", "onRewardedAdEnded: pid= " + placementId);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                listener.onVideoCompleted(adapter);
            }
        });
    }

    @Override
    public void onInitSuccess(boolean b) {
        Log.i("Ads", "onInitSuccess: " + b);
        initialized = true;
        // This is the deferred answer to an initialize call that found the SDK not yet
        // initialized.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                listener.onInitializationSucceeded(adapter);
            }
        });
        if (waiting != null) {
            // The chained forwarder is told after this forwarder's callback has been posted, not
            // after that callback has run.
            waiting.onInitSuccess(b);
        }
    }

    @Override
    public void onInitFailed(String s) {
        Log.i("Ads", "onInitFailed: "+s);
        // The flag is reset, so the next initialize retries SEN.init.
        initialized = false;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Init failure is always reported with code 600, whatever message the SDK gives.
                listener.onInitializationFailed(adapter, 600);
            }
        });
        if (waiting != null) {
            waiting.onInitFailed(s);
        }
    }

    /**
     * A slow init is ignored, and the adapter waits for success or failure.
     */
    @Override
    public void onStillInProgressAfter15Secs() {

    }

    public boolean isInitialized() {
        return initialized;
    }
}
