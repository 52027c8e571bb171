/*
 * Acts as the app under test: in onCreate it installs the SDK's log, init and rewarded-ad
 * listeners, then calls SEN.init with APP_KEY. Every listener callback is written to standard
 * output and appended to the shared callbacks queue, which ExampleHost polls from the test thread
 * to pace its steps. A successful init prepares the rewarded ad for REWARDED_PLACEMENT, and
 * onResume and onPause pass the lifecycle on to SEN.
 */
package com.fennora.example;

import android.app.Activity;
import android.os.Bundle;

import com.fennora.sdk.listener.ConfigInitializerListener;
import com.fennora.sdk.listener.LogListener;
import com.fennora.sdk.listener.RewardedAdListener;
import com.fennora.sdk.model.SENError;
import com.fennora.sdk.sen.SEN;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Plays an app's part: sets the SDK's listeners, calls SEN.init, prepares a rewarded ad once init
 * succeeds, and prints each callback it gets; ExampleHost then shows the ad.
 */
public class ExampleHostActivity extends Activity {
    public static final String APP_KEY = "example-app-key";
    /**
     * The same placement id ExampleHost checks and shows; the adapters' server parameters also
     * name rv1.
     */
    public static final String REWARDED_PLACEMENT = "rv1";
    /** Every callback this app got, in arrival order. */
    public static final BlockingQueue<String> callbacks = new LinkedBlockingQueue<String>();

    /**
     * The queue is thread-safe, so callbacks and the polling test thread can share it without
     * locking.
     */
    static void print(String line) {
        System.out.println("[app] " + line);
        callbacks.add(line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All listeners are set before SEN.init below, so they are already in place when init
        // starts reporting.
        SEN.setLogListener(new LogListener() {
            @Override
            public void onLog(int level, String tag, String message) {
                System.out.println("[sdk log] " + tag + ": " + message);
            }
        });
        SEN.setConfigInitializerListener(new ConfigInitializerListener() {
            @Override
            public void onInitSuccess(boolean webViewImpressionEnabled) {
                print("onInitSuccess(" + webViewImpressionEnabled + ")");
                // The ad is prepared only after a successful init; a failed or slow init prepares
                // nothing.
                SEN.prepareRewardedAd(REWARDED_PLACEMENT);
            }

            @Override
            public void onInitFailed(String message) {
                print("onInitFailed(" + message + ")");
            }

            @Override
            public void onStillInProgressAfter15Secs() {
                print("onStillInProgressAfter15Secs()");
            }
        });
        SEN.setRewardedAdListener(new RewardedAdListener() {
            public void onRewardedAdAvailabilityChanged(String placementId, boolean available, SENError error) {
                print("onRewardedAdAvailabilityChanged(" + placementId + ", " + available + ")");
            }

            public void onRewardedAdOpened(String placementId) {
                print("onRewardedAdOpened(" + placementId + ")");
            }

            public void onRewardedAdClosed(String placementId) {
                print("onRewardedAdClosed(" + placementId + ")");
            }

            public void onRewardedAdRewarded(String placementId, String amount, String unit, String extra) {
                print("onRewardedAdRewarded(" + placementId + ", " + amount + " " + unit + ")");
            }

            public void onRewardedAdShowFailed(String placementId, SENError error) {
                print("onRewardedAdShowFailed(" + placementId + ")");
            }

            public void onRewardedAdClicked(String placementId, String creative) {
                print("onRewardedAdClicked(" + placementId + ")");
            }

            public void onRewardedAdStarted(String placementId) {
                print("onRewardedAdStarted(" + placementId + ")");
            }

            // Left empty, so the ended event never reaches the callbacks queue.
            public void onRewardedAdEnded(String placementId) {
            }
        });
        SEN.init(getApplication(), APP_KEY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SEN.onResume();
    }

    @Override
    protected void onPause() {
        SEN.onPause();
        super.onPause();
    }
}
