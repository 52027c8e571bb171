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

/**
 * Passes SEN rewarded callbacks to the mediation listener on the UI thread, with the adapter
 * attached to each callback.
 */
public class SenRewardedForwarder implements ConfigInitializerListener, RewardedAdListener {
    /**
     * Static and shared by all rewarded instances. It is separate from the interstitial
     * forwarder's flag.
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
        ConfigInitializerListener replaced = AdSdkController.getInstance().getConfigListener();
        if (replaced instanceof SenInterstitialForwarder && !((SenInterstitialForwarder) replaced).isInitialized()) {
            waiting = replaced;
        }
        // Registering here routes SDK init results to this forwarder.
        SEN.setConfigInitializerListener(this);
    }

    

    @Override
    public void onRewardedAdOpened(String s) {
        Log.i("Ads", "onRewardedAdOpened pid= " + s);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                listener.onAdOpened(adapter);
            }
        });
    }

    @Override
    public void onRewardedAdClosed(String s) {
        Log.i("Ads", "onRewardedAdClosed placementId: " + s);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                listener.onAdClosed(adapter);
            }
        });
    }

    @Override
    public void onRewardedAdAvailabilityChanged(String s, boolean b, SENError senError) {
        Log.i("Ads", "onRewardedAdAvailabilityChanged placementId: " + s + " isAvailable: " + b + ", error= " );
        // Only a change to available is reported as loaded. Losing availability is not forwarded.
        if(b){
            activity.runOnUiThread(new Runnable() {
            public void run() {
                listener.onAdLoaded(adapter);
            }
        });
        }
    }

    

    @Override
    public void onRewardedAdRewarded(String s, String s1, String s2, String s3) {
        Log.i("Ads", "onRewardedAdRewarded placementId: " + s + " amount : "+ s1);
        activity.runOnUiThread(new Runnable() {
           
            public void run() {
                // s1 carries the amount as text and s2 the type. A decimal amount is cut to its
                // whole part, and one that is no number counts as 0.
                int amount = 0;
                try {
                    amount = (int) Double.parseDouble(s1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SenRewardItem senRewardItem = new SenRewardItem(s2, amount);
                listener.onRewarded(adapter, senRewardItem);
            }
        });
    }

   

    @Override
    public void onRewardedAdShowFailed(String s, SENError senError) {
        Log.i("Ads", "onRewardedAdShowFailed pid= " + s + ", error= " + senError);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Show failures are reported as onAdFailedToLoad. 600 is the fallback code when
                // the SDK gives no error.
                int error_code = 600;
                if (senError != null) {
                    error_code = senError.getErrorCode();
                }
                listener.onAdFailedToLoad(adapter, error_code);
            }
        });
    }

    

    @Override
    public void onRewardedAdClicked(String s, String s1) {
        Log.i("Ads", "onRewardedAdClicked pid= " + s + ", adId= " + s1 );
        activity.runOnUiThread(new Runnable() {
            public void run() {
                listener.onAdClicked(adapter);
            }
        });
    }

    @Override
    public void onRewardedAdStarted(String s) {
        Log.i("Ads", "onRewardedAdStarted: pid= " + s);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                listener.onVideoStarted(adapter);
            }
        });
    }

    @Override
    public void onRewardedAdEnded(String s) {
        Log.i("Ads", "onRewardedAdEnded: pid= " + s);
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
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // No load starts here, unlike the interstitial forwarder; loading waits for a
                // separate loadAd call.
                listener.onInitializationSucceeded(adapter);
            }
        });
        if (waiting != null) {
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
                listener.onInitializationFailed(adapter, 600);
            }
        });
        if (waiting != null) {
            waiting.onInitFailed(s);
        }
    }

    @Override
    public void onStillInProgressAfter15Secs() {

    }

    public boolean isInitialized() {
        return initialized;
    }
}
