/*
 * Relays SEN SDK interstitial and init callbacks to one Google custom-event listener, posting each
 * ad event to the Activity's UI thread. It also serves as the SDK's single init listener: the
 * constructor takes that slot and keeps a rewarded forwarder that is still waiting, so init
 * results reach both. On init success it asks its custom event to prepare the interstitial; on
 * init failure it reports a load failure. InterstitialInitializer reads the static initialized
 * flag, which all instances share.
 */
package com.fennora.admob.plugin;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.fennora.sdk.listener.ConfigInitializerListener;
import com.fennora.sdk.listener.InterstitialAdListener;
import com.fennora.sdk.model.SENError;
import com.fennora.sdk.sen.AdSdkController;
import com.fennora.sdk.sen.SEN;

public class SenInterstitialForwarder implements ConfigInitializerListener, InterstitialAdListener {
    Activity activity;
    SenCustomEventInterstitial customEvent;
    CustomEventInterstitialListener listener;
    /**
     * Static, so one successful init marks every interstitial forwarder as initialized. Only the
     * init callbacks change it.
     */
    private static boolean initialized = false;
    /**
     * The rewarded forwarder that was the SDK's init listener, still waiting for init, when this
     * one took its place; it hears the init result too.
     */
    private ConfigInitializerListener waiting;

    public SenInterstitialForwarder(Activity activity, SenCustomEventInterstitial customEvent, CustomEventInterstitialListener listener) {
        this.customEvent = customEvent;
        this.activity = activity;
        this.listener = listener;
        // The current listener is read before this one replaces it. Without this step, a rewarded
        // forwarder still waiting for init would never hear the result.
        ConfigInitializerListener replaced = AdSdkController.getInstance().getConfigListener();
        if (replaced instanceof SenRewardedForwarder && !((SenRewardedForwarder) replaced).isInitialized()) {
            waiting = replaced;
        }
        SEN.setConfigInitializerListener(this);
    }

    @Override
    public void onSenInterstitialLoaded() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Log.d("Ads", "onInterstitialLoaded");
                listener.onAdLoaded();
            }
        });
    }

    @Override
    public void onSenInterstitialFailed(String placementId, SENError error, boolean b) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("Ads", "onInterstitialFailed");
                if (error != null) {
                    Log.d("Ads", "onInterstitialFailed: " + error.toString());
                }
                // A null error, such as the one onInitFailed sends, is reported with code 600.
                int error_code = 600;
                if (error != null) {
                    error_code = error.getErrorCode();
                }
                listener.onAdFailedToLoad(error_code);
            }
        });
    }

    @Override
    public void onSenInterstitialShown() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Log.d("Ads", "onInterstitialShown");
                listener.onAdOpened();
            }
        });
    }

    @Override
    public void onSenInterstitialClicked() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Log.d("Ads", "onInterstitialClicked");
                listener.onAdClicked();
            }
        });
    }

    /**
     * Impressions are only logged; the Google listener receives no call for them.
     */
    @Override
    public void onSenInterstitialImpression() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("Ads", "onInterstitialImpression");

            }
        });
    }

    @Override
    public void onSenLeaveApplication() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Log.d("Ads", "onLeaveApplication");
                listener.onAdLeftApplication();
            }
        });
    }

    @Override
    public void onSenInterstitialDismissed() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Log.d("Ads", "onInterstitialDismissed");
                listener.onAdClosed();
            }
        });
    }

    @Override
    public void onInitSuccess(boolean b) {
        Log.i("Ads", "onInitSuccess: " + b);
        initialized = true;
        // Each init success prepares this forwarder's interstitial, so the request that
        // requestInterstitialAd held back goes out now.
        customEvent.requestSenInterstitial();
        if (waiting != null) {
            // The result is passed on only after this forwarder has handled it. Only one earlier
            // forwarder is chained, and only if it was still waiting when this one was built.
            waiting.onInitSuccess(b);
        }
    }

    @Override
    public void onInitFailed(String s) {
        Log.i("Ads", "onInitFailed: " + s);
        initialized = false;
        // The init failure reaches the listener as a load failure with code 600, on the UI thread.
        onSenInterstitialFailed(customEvent.placementId, null, false);
        if (waiting != null) {
            waiting.onInitFailed(s);
        }
    }

    /**
     * A slow init is ignored, and the request simply waits for success or failure.
     */
    @Override
    public void onStillInProgressAfter15Secs() {

    }

    public boolean isInitialized() {
        return initialized;
    }
}
