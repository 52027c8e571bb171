package com.fennora.sdk.sen;

import android.app.Application;

import com.fennora.sdk.config.ServerConfig;
import com.fennora.sdk.listener.AdWallListener;
import com.fennora.sdk.listener.ConfigInitializerListener;
import com.fennora.sdk.listener.InterstitialAdListener;
import com.fennora.sdk.listener.PlayIconAdListener;
import com.fennora.sdk.listener.RewardedAdListener;
import com.fennora.sdk.model.SENError;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.StubAdServer;
import stubs.WifiNetwork;

/**
 * Starts the stand-in ad server and a new SDK controller for each test, points the SDK's config
 * setting at the server, and records every SDK callback as a line in events.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected StubAdServer server;
    protected Application app;
    protected final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

    @Before
    public void startServer() throws Exception {
        // Each test starts with a new controller, as a new app process would: no offers, listeners
        // or server addresses of an earlier test in this JVM are left.
        Field instance = AdSdkController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        server = new StubAdServer().start();
        System.setProperty(ServerConfig.CONFIG_URL_PROPERTY, server.configUrl());
        app = RuntimeEnvironment.getApplication();
        WifiNetwork.connect(app);
        Recorder recorder = new Recorder();
        SEN.setConfigInitializerListener(recorder);
        SEN.setRewardedAdListener(recorder);
        SEN.setInterstitialAdListener(recorder);
        SEN.setAdWallListener(recorder);
        SEN.setPlayIconOfferListener(recorder);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Inits the SDK as an app does and returns the init callback it heard. */
    protected String init() throws InterruptedException {
        SEN.init(app, "key1");
        return next();
    }

    protected String next() throws InterruptedException {
        return events.poll(20, TimeUnit.SECONDS);
    }

    /** Waits up to 20 s for the condition. */
    protected static boolean eventually(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (condition.call()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    private class Recorder implements ConfigInitializerListener, RewardedAdListener, InterstitialAdListener,
            AdWallListener, PlayIconAdListener {
        private void add(String event, SENError error) {
            events.add(error == null ? event : event + " " + error.getErrorCode());
        }

        public void onInitSuccess(boolean webViewImpressionEnabled) {
            events.add("success");
        }

        public void onInitFailed(String message) {
            events.add("failed");
        }

        public void onStillInProgressAfter15Secs() {
            events.add("slow");
        }

        public void onRewardedAdOpened(String placementId) {
            events.add("opened " + placementId);
        }

        public void onRewardedAdClosed(String placementId) {
            events.add("closed " + placementId);
        }

        public void onRewardedAdAvailabilityChanged(String placementId, boolean available, SENError error) {
            add("rewarded " + placementId + " " + available, error);
        }

        public void onRewardedAdRewarded(String placementId, String amount, String unit, String extra) {
            events.add("rewarded " + placementId + " " + amount + " " + unit);
        }

        public void onRewardedAdShowFailed(String placementId, SENError error) {
            add("show failed " + placementId, error);
        }

        public void onRewardedAdClicked(String placementId, String creative) {
            events.add("clicked " + placementId);
        }

        public void onRewardedAdStarted(String placementId) {
            events.add("started " + placementId);
        }

        public void onRewardedAdEnded(String placementId) {
            events.add("ended " + placementId);
        }

        public void onSenInterstitialLoaded() {
            events.add("interstitial loaded");
        }

        public void onSenInterstitialFailed(String placementId, SENError error, boolean fromShow) {
            add("interstitial failed " + placementId, error);
        }

        public void onSenInterstitialShown() {
            events.add("interstitial shown");
        }

        public void onSenInterstitialClicked() {
            events.add("interstitial clicked");
        }

        public void onSenInterstitialImpression() {
            events.add("interstitial impression");
        }

        public void onSenLeaveApplication() {
            events.add("left application");
        }

        public void onSenInterstitialDismissed() {
            events.add("interstitial dismissed");
        }

        public void onAdWallAvailabilityChanged(String placementId, boolean available, SENError error) {
            add("wall " + placementId + " " + available, error);
        }

        public void onAdWallOpened(String placementId) {
            events.add("wall opened " + placementId);
        }

        public void onAdWallShowFailed(String placementId, SENError error) {
            add("wall show failed " + placementId, error);
        }

        public void onAdWallRewarded(String placementId, String name, String reward) {
            events.add("wall rewarded " + placementId);
        }

        public boolean onAdWallAdCredited(int credits, int total, boolean totalAvailable) {
            return true;
        }

        public void onGetAdWallAdCreditsFailed(SENError error) {
        }

        public void onAdWallClosed(String placementId) {
            events.add("wall closed " + placementId);
        }

        public void onPlayIconAdDisplayed(String placementId) {
            events.add("icon displayed " + placementId);
        }

        public void onPlayIconAdHided(String placementId) {
            events.add("icon hidden " + placementId);
        }

        public void onPlayIconAdAvailabilityChanged(String placementId, boolean available, SENError error) {
            add("icon " + placementId + " " + available, error);
        }

        public void onPlayIconAdDisplayFailed(String placementId, SENError error) {
            add("icon display failed " + placementId, error);
        }

        public void onPlayIconAdClicked(String placementId, String creative) {
            events.add("icon clicked " + placementId);
        }
    }
}
