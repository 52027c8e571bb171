/*
 * Forwards the SEN SDK's interstitial callbacks and init callbacks to the MoPub interstitial
 * listener of the load that created it. Construction registers the instance as the SDK's only init
 * listener. If a rewarded forwarder still waiting for init is displaced, it is kept so that both
 * hear the result. On init success the interstitial is requested. On init failure MoPub hears a
 * load failure. Every ad callback is posted to the activity's UI thread before reaching MoPub. A
 * static flag shared by all instances records init and is what InterstitialSdkInitializer checks.
 */
package com.fennora.mopub.plugin;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.Log;

import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.fennora.sdk.listener.ConfigInitializerListener;
import com.fennora.sdk.listener.InterstitialAdListener;
import com.fennora.sdk.model.SENError;
import com.fennora.sdk.sen.AdSdkController;
import com.fennora.sdk.sen.SEN;

import java.util.Map;

public class SenInterstitialForwarder implements ConfigInitializerListener, InterstitialAdListener {
    /**
     * Shared by every interstitial forwarder but separate from SenRewardedForwarder's flag. It
     * becomes true only through this class's onInitSuccess, including when a rewarded forwarder
     * passes the result on.
     */
    private static boolean initialized = false;
    @NonNull
    Map<String, Object> serverExtras;
    @NonNull
    Map<String, String> localExtras;
    Activity activity;
    SenCustomEventInterstitial interstitial;
    CustomEventInterstitial.CustomEventInterstitialListener interstitialListener;
    /**
     * The rewarded forwarder that was the SDK's init listener, still waiting for init, when this
     * one took its place; it hears the init result too.
     */
    private ConfigInitializerListener waiting;

    public SenInterstitialForwarder(Activity activity, @NonNull Map<String, Object> serverExtras, @NonNull Map<String, String> localExtras, SenCustomEventInterstitial adRewardEvent, CustomEventInterstitial.CustomEventInterstitialListener interstitialListener) {
        this.interstitial = adRewardEvent;
        this.activity = activity;
        this.serverExtras = serverExtras;
        this.localExtras = localExtras;
        this.interstitialListener = interstitialListener;
        // Only a still-uninitialized rewarded forwarder is chained. Example: a rewarded load
        // starts init, then an interstitial load arrives before it ends. On success this forwarder
        // requests the interstitial and then calls the rewarded forwarder, which loads its ad.
        ConfigInitializerListener replaced = AdSdkController.getInstance().getConfigListener();
        if (replaced instanceof SenRewardedForwarder && !((SenRewardedForwarder) replaced).isInitialized()) {
            waiting = replaced;
        }
        SEN.setConfigInitializerListener(this);
    }

    /**
     * Three SDK codes get their own MoPub code. Any other code, and a null error such as the one
     * onInitFailed passes, becomes UNSPECIFIED.
     */
    private static MoPubErrorCode toMoPubErrorCode(SENError error) {
        if (null == error) {
            return MoPubErrorCode.UNSPECIFIED;
        }
        int errorCode = error.getErrorCode();
        switch (errorCode) {
            case 509:
                return MoPubErrorCode.NETWORK_NO_FILL;
            case 520:
                return MoPubErrorCode.NO_CONNECTION;
            case 531:
                return MoPubErrorCode.VIDEO_DOWNLOAD_ERROR;
            default:
                return MoPubErrorCode.UNSPECIFIED;
        }
    }

    @Override
    public void onInitSuccess(boolean b) {
        Log.i("Ads", "onInitSuccess: " + b);
        initialized = true;
        // A failing request is only printed, so the chained rewarded forwarder is still told about
        // init.
        try {
            interstitial.requestSenInterstitial();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (waiting != null) {
            waiting.onInitSuccess(b);
        }
    }

    @Override
    public void onInitFailed(String s) {
        Log.i("Ads", "onInitFailed: " + s);
        initialized = false;
        // Init failure reaches MoPub as a load failure with a null error, which maps to
        // UNSPECIFIED.
        onSenInterstitialFailed(null, null, false);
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

    @Override
    public void onSenInterstitialLoaded() {
        // Each callback goes to the listener captured at construction, on the UI thread of the
        // activity from that load.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MoPubLog.d("onInterstitialLoaded");
                SenInterstitialForwarder.this.interstitialListener.onInterstitialLoaded();
            }
        });
    }


    @Override
    public void onSenInterstitialFailed(String placementId, final SENError error, boolean b) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MoPubLog.d("onInterstitialFailed");
                if (null != error) {
                    MoPubLog.d("onInterstitialFailed: " + error.toString());
                }
                // The error is mapped inside the posted runnable, after the optional log of its
                // text.
                SenInterstitialForwarder.this.interstitialListener.onInterstitialFailed(toMoPubErrorCode(error));
            }
        });
    }

    @Override
    public void onSenInterstitialShown() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MoPubLog.d("onInterstitialShown");
                SenInterstitialForwarder.this.interstitialListener.onInterstitialShown();
            }
        });
    }

    @Override
    public void onSenInterstitialClicked() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MoPubLog.d("onInterstitialClicked");
                SenInterstitialForwarder.this.interstitialListener.onInterstitialClicked();
            }
        });
    }

    @Override
    public void onSenInterstitialImpression() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MoPubLog.d("onInterstitialImpression");
                SenInterstitialForwarder.this.interstitialListener.onInterstitialImpression();
            }
        });
    }

    @Override
    public void onSenLeaveApplication() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MoPubLog.d("onLeaveApplication");
                SenInterstitialForwarder.this.interstitialListener.onLeaveApplication();
            }
        });
    }

    @Override
    public void onSenInterstitialDismissed() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MoPubLog.d("onInterstitialDismissed");
                SenInterstitialForwarder.this.interstitialListener.onInterstitialDismissed();
            }
        });
    }
}
