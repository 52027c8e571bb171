/*
 * Gives every SDK test a new SDK and a running server. startServer clears static state the SDK
 * keeps between tests, starts the server, points the config URL system property at it, connects a
 * Wi-Fi network and registers one Recorder for every listener. The Recorder turns each callback
 * into a text line in events, which tests read in arrival order with next(). What reached the
 * server is read back with reports() and waited for with eventually(reported(...)). The other
 * helpers take the activity the SDK started, bring it up under Robolectric, and reach its page,
 * its JavaScript bridge and the data its end card was given.
 */
package com.fennora.sdk.sen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.fennora.sdk.R;
import com.fennora.sdk.config.ServerConfig;
import com.fennora.sdk.events.DataBaseStorage;
import com.fennora.sdk.listener.AdWallListener;
import com.fennora.sdk.listener.BgameAdListener;
import com.fennora.sdk.listener.ConfigInitializerListener;
import com.fennora.sdk.listener.InterstitialAdListener;
import com.fennora.sdk.listener.PlayIconAdListener;
import com.fennora.sdk.listener.RewardedAdListener;
import com.fennora.sdk.model.SENError;
import com.fennora.sdk.sen.view.WebViewPool;
import com.fennora.sdk.utils.ThrottledClickListener;
import com.fennora.websdk.H5Setup;
import com.fennora.websdk.storage.StorageUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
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
    /**
     * Started anew in each startServer and stopped in stopServer; tests set its fields, such as
     * configAnswer or reportsDown, to change its answers.
     */
    protected StubAdServer server;
    protected Application app;
    /**
     * Filled by Recorder from whatever thread a callback runs on, and read by next(). The blocking
     * queue keeps lines in arrival order and lets next() wait. A line nobody reads stays queued
     * until a later next(), so a test must read callbacks in the order they arrive.
     */
    protected final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

    @Before
    public void startServer() throws Exception {
        // Each test starts with a new controller and database, no click to throttle against, no
        // initialized mediation adapter, no dialog and no preloaded trial-play page, as a new app
        // process would: nothing of an earlier test in this JVM is left.
        reset(AdSdkController.class, "instance", null);
        reset(DataBaseStorage.class, "mInstance", null);
        reset(ThrottledClickListener.class, "lastClickTime", 0L);
        // The admob and mopub forwarders each keep a static initialized flag, which is cleared so
        // their setup runs again.
        for (Class<?> forwarder : new Class<?>[]{com.fennora.admob.plugin.SenInterstitialForwarder.class,
                com.fennora.admob.plugin.SenRewardedForwarder.class, com.fennora.mopub.plugin.SenInterstitialForwarder.class,
                com.fennora.mopub.plugin.SenRewardedForwarder.class}) {
            reset(forwarder, "initialized", false);
        }
        DialogHelper.dialog = null;
        H5Setup.setIndexReady(false);
        // Releases the pooled web view, so no page from an earlier test is reused.
        WebViewPool.release(WebViewPool.getPreloadedWebView());
        server = new StubAdServer().start();
        // Set here so that every init() in a test fetches its config from this server's URL.
        System.setProperty(ServerConfig.CONFIG_URL_PROPERTY, server.configUrl());
        app = RuntimeEnvironment.getApplication();
        WifiNetwork.connect(app);
        // One Recorder serves all six listener types, so every callback, whatever its ad type,
        // lands in the same ordered queue.
        Recorder recorder = new Recorder();
        SEN.setConfigInitializerListener(recorder);
        SEN.setRewardedAdListener(recorder);
        SEN.setInterstitialAdListener(recorder);
        SEN.setAdWallListener(recorder);
        SEN.setPlayIconOfferListener(recorder);
        SEN.setBgameAdListener(recorder);
    }

    /**
     * Sets a static field by reflection, private ones included; the null target works only for
     * static fields. A boxed value is unwrapped to a primitive field's type, so 0L needs a long
     * field and false a boolean one. A mismatched type makes set throw IllegalArgumentException
     * and an unknown name throws NoSuchFieldException, either of which fails the test's setup.
     */
    private static void reset(Class<?> type, String staticField, Object value) throws Exception {
        Field field = type.getDeclaredField(staticField);
        field.setAccessible(true);
        field.set(null, value);
    }

    @After
    public void stopServer() {
        // Only the server is stopped; the SDK's static state stays until the next startServer
        // clears it.
        server.stop();
    }

    /** Inits the SDK as an app does and returns the init callback it heard. */
    protected String init() throws InterruptedException {
        // Returns the first queued line, which is the init callback ("success", "failed" or
        // "slow") only when nothing else was queued before it.
        SEN.init(app, "key1");
        return next();
    }

    protected String next() throws InterruptedException {
        // poll gives up after 20 s and returns null, so a missing callback fails the caller's
        // assertEquals with null instead of hanging the run.
        return events.poll(20, TimeUnit.SECONDS);
    }

    /** Waits up to 20 s for the condition. */
    protected static boolean eventually(Callable<Boolean> condition) throws Exception {
        // 200 tries 100 ms apart make the 20 s, and time spent inside the condition adds to it. An
        // exception from the condition isn't caught and fails the test at once.
        for (int i = 0; i < 200; i++) {
            if (condition.call()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** Inits, prepares the rewarded placement and waits for its file, the player page and the end card. */
    protected void prepareRewarded(final String placementId) throws Exception {
        assertEquals("success", init());
        SEN.prepareRewardedAd(placementId);
        assertEquals("rewarded " + placementId + " true", next());
        assertTrue(eventually(new Callable<Boolean>() {
            public Boolean call() {
                // Availability, the player page and the unpacked end card html are waited for
                // together, since any of them can be the last to finish.
                return SEN.isRewardedAdAvailable(placementId) && AdSdkController.getInstance().isH5Ready(app)
                        && new File(StorageUtils.getStoragePath(app, "localEndcard"), "ec1/data/ec1.html").isFile();
            }
        }));
    }

    /** Creates the screen the SDK asked for, of the expected class. */
    protected <T extends WebViewContainerActivity> ActivityController<T> created(Class<T> type) {
        // getNextStartedActivity takes the intent off Robolectric's list, so each started screen
        // is taken once; with none started it returns null and the next line throws.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The screen is only created here; callers drive the later lifecycle steps, as shown()
        // does.
        return Robolectric.buildActivity(type, intent).create();
    }

    protected static WebView page(WebViewContainerActivity screen) {
        return (WebView) screen.findViewById(R.id.san_wv_play);
    }

    /** The screen the SDK asked for, of the expected class, started and on screen. */
    protected <T extends WebViewContainerActivity> T shown(Class<T> type) {
        // Runs the whole lifecycle through visible, so the screen's setup in start, postCreate and
        // resume has run before the test touches it.
        return created(type).start().postCreate(null).resume().visible().get();
    }

    /** The bridge the screen registered for its page, on which a test makes the page's calls. */
    @SuppressWarnings("unchecked")
    protected static <T> T bridge(WebViewContainerActivity screen) {
        // The cast is unchecked: the caller's type must match the object registered as
        // VideoJsInterface, or a ClassCastException is thrown where the result is used.
        return (T) shadowOf(page(screen)).getJavascriptInterface("VideoJsInterface");
    }

    /** The offer data the end card page was given once loaded: its init script's one JSON string. */
    protected static JSONObject endCardData(WebView endcard) throws Exception {
        // Robolectric's WebView doesn't finish page loads by itself, so the page's client is told
        // that the last URL finished; that is when the end card gets its init script.
        shadowOf(endcard).getWebViewClient().onPageFinished(endcard, shadowOf(endcard).getLastLoadedUrl());
        ShadowLooper.idleMainLooper();
        String init = shadowOf(endcard).getLastLoadedUrl();
        assertTrue(init, init.startsWith("javascript:init(") && init.endsWith(")"));
        // The argument is a JavaScript string literal holding JSON, and JSONTokener unquotes it:
        // javascript:init("{\"ad\":{...}}") gives the text {"ad":{...}}, which is parsed again and
        // its "ad" object returned. An argument that isn't a string fails the cast.
        String data = (String) new JSONTokener(init.substring("javascript:init(".length(), init.length() - 1)).nextValue();
        return new JSONObject(data).getJSONObject("ad");
    }

    /** The reports of this type that reached the data server. */
    protected List<JSONObject> reports(String type) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        // Each /data request body carries a "type" and a "list" of reports; the lists of matching
        // bodies are flattened in request order. A body without "type" throws JSONException.
        for (StubAdServer.Request request : server.requestsTo("/data")) {
            JSONObject body = new JSONObject(request.body);
            if (body.getString("type").equals(type)) {
                JSONArray list = body.getJSONArray("list");
                for (int i = 0; i < list.length(); i++) {
                    found.add(list.getJSONObject(i));
                }
            }
        }
        return found;
    }

    /**
     * Compares as text: String.valueOf(509) is "509", which matches a key holding either 509 or
     * "509", so numbers and strings are looked for alike. Each call reads all requests afresh,
     * which suits eventually.
     */
    protected Callable<Boolean> reported(final String type, final String key, final Object value) {
        return new Callable<Boolean>() {
            public Boolean call() throws Exception {
                for (JSONObject report : reports(type)) {
                    if (String.valueOf(value).equals(report.optString(key))) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    /**
     * Implements the six listener interfaces, turning each callback into one short line; messages,
     * creatives and extras are dropped.
     */
    private class Recorder implements ConfigInitializerListener, RewardedAdListener, InterstitialAdListener,
            AdWallListener, PlayIconAdListener, BgameAdListener {
        /**
         * Appends the error code when there is an error: "rewarded rv1 false" with code 509 gives
         * "rewarded rv1 false 509".
         */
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

        /**
         * Shares the "rewarded <id>" start with the availability line, but is followed by the
         * amount and unit instead of true or false.
         */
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

        /**
         * Answers true to the SDK and records nothing, so credit callbacks never appear as lines.
         */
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

        public void onAdOpened(String placementId) {
            events.add("bgame opened " + placementId);
        }

        public void onAdClosed(String placementId) {
            events.add("bgame closed " + placementId);
        }

        public void onAdFailed(SENError error, String placementId) {
            add("bgame failed " + placementId, error);
        }

        public void onGetRewarded(String placementId, String name, String reward, String extraInfo) {
            events.add("bgame rewarded " + placementId + " " + reward + " " + name);
        }
    }
}
