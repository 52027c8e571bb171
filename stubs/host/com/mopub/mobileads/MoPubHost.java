package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the MoPub SDK's mediation host (the MoPub SDK, an ad service, is not rebuilt): it
 * drives a custom event the way the host does, from its own package, and records as lines in
 * told what the custom events tell it.
 */
public class MoPubHost {
    public static final BlockingQueue<String> told = new LinkedBlockingQueue<String>();

    /** Loads an interstitial custom event; its listener records each callback. */
    public static void loadInterstitial(CustomEventInterstitial customEvent, Context context,
                                        Map<String, Object> localExtras, Map<String, String> serverExtras) {
        customEvent.loadInterstitial(context, new InterstitialListener(), localExtras, serverExtras);
    }

    public static void showInterstitial(CustomEventInterstitial customEvent) {
        customEvent.showInterstitial();
    }

    /** Initializes the rewarded custom event's SDK when needed, then always loads, as the host does. */
    public static void loadRewardedVideo(CustomEventRewardedVideo customEvent, Activity activity,
                                         Map<String, Object> localExtras, Map<String, String> serverExtras) {
        told.add("rewarded initialized now " + customEvent.checkAndInitializeSdk(activity, localExtras, serverExtras));
        customEvent.loadWithSdkInitialized(activity, localExtras, serverExtras);
    }

    /** Shows the rewarded video when the custom event has one. */
    public static void showRewardedVideo(CustomEventRewardedVideo customEvent) {
        if (customEvent.hasVideoAvailable()) {
            customEvent.showVideo();
        } else {
            told.add("rewarded unavailable " + customEvent.getAdNetworkId());
        }
    }

    private static class InterstitialListener implements CustomEventInterstitial.CustomEventInterstitialListener {
        public void onInterstitialLoaded() {
            told.add("interstitial loaded");
        }

        public void onInterstitialFailed(MoPubErrorCode errorCode) {
            told.add("interstitial failed " + errorCode);
        }

        public void onInterstitialShown() {
            told.add("interstitial shown");
        }

        public void onInterstitialClicked() {
            told.add("interstitial clicked");
        }

        public void onInterstitialImpression() {
            told.add("interstitial impression");
        }

        public void onLeaveApplication() {
            told.add("interstitial left application");
        }

        public void onInterstitialDismissed() {
            told.add("interstitial dismissed");
        }
    }
}
