package com.fennora.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.fennora.sdk.R;
import com.fennora.sdk.config.ServerConfig;
import com.fennora.sdk.sen.AdSdkController;
import com.fennora.sdk.sen.SEN;
import com.fennora.sdk.sen.video.VideoContainerPortActivity;
import com.fennora.sdk.sen.video.VideoJsBridge;
import com.mopub.mobileads.MoPubHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.AdMobHost;
import stubs.StubAdServer;
import stubs.WifiNetwork;

/**
 * Starts the example host under Robolectric, the Android host here: the stand-in ad server is
 * started, the SDK's config setting points at it, and ExampleHostActivity runs as the app; then
 * the AdMob and MoPub host stand-ins drive the SDK's adapters for those hosts.
 * Run it with: mvn -q test -Dtest=ExampleHost
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        StubAdServer server = new StubAdServer().start();
        // Set before the activity is built: ServerConfig.getConfigUrl reads this property on each
        // call, and SEN.init runs in the activity's onCreate, so the property must be in place
        // before that call.
        System.setProperty(ServerConfig.CONFIG_URL_PROPERTY, server.configUrl());
        System.out.println("[host] stand-in ad server at " + server.baseUrl());
        WifiNetwork.connect(RuntimeEnvironment.getApplication());
        try {
            // setup drives create, start and resume, so onCreate sets the listeners and calls
            // SEN.init here; the returned activity is later passed to the adapters.
            Activity activity = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
            // Waits up to 30 s for the first callback the activity queued (init success, failure
            // or still in progress); null means none came in time.
            String line = ExampleHostActivity.callbacks.poll(30, TimeUnit.SECONDS);
            System.out.println("[host] init ended with " + line);
            if (line != null) {
                // After an init callback, waits up to 30 s more for the next one, such as the
                // availability change that follows prepareRewardedAd; the activity already printed
                // it, so it is dropped here.
                ExampleHostActivity.callbacks.poll(30, TimeUnit.SECONDS);
            }
            // The rewarded ad is announced once its offer is in; it shows once its video is cached.
            for (int i = 0; i < 100 && !SEN.isRewardedAdAvailable(ExampleHostActivity.REWARDED_PLACEMENT); i++) {
                // Polls at most 100 times at 100 ms, about 10 s, and goes on even if the ad never
                // becomes available.
                Thread.sleep(100);
            }
            System.out.println("[host] rewarded ad ready to show: "
                    + SEN.isRewardedAdAvailable(ExampleHostActivity.REWARDED_PLACEMENT));
            showRewardedAd();
            adMob(activity);
            moPub(activity);
            Thread.sleep(1000);
            System.out.println("[host] report posts the stand-in received: " + server.requestsTo("/data").size());
        } finally {
            server.stop();
        }
    }

    /** Shows the rewarded ad the app prepared. */
    private static void showRewardedAd() throws InterruptedException {
        // Waits up to 10 s (100 polls of 100 ms) for the SDK's H5 player to be ready, then shows
        // regardless.
        for (int i = 0; i < 100 && !AdSdkController.getInstance().isH5Ready(RuntimeEnvironment.getApplication()); i++) {
            Thread.sleep(100);
        }
        SEN.showRewardedAd(ExampleHostActivity.REWARDED_PLACEMENT);
        playAd();
    }

    /**
     * Plays the ad in the screen Robolectric starts from the SDK's intent. Robolectric's WebView
     * runs no script, so the host makes the player page's bridge calls as the page would: the
     * video starts, plays to its end, and the user closes the ad.
     */
    private static void playAd() {
        // Takes the next activity intent Robolectric recorded as started and removes it from that
        // list, so each playAd consumes exactly one show's screen.
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            System.out.println("[host] no ad screen started");
            return;
        }
        System.out.println("[host] ad screen: " + intent.getComponent().getShortClassName());
        // Only created here, so the WebView's loaded URL can be read before the rest of the
        // lifecycle runs.
        ActivityController<VideoContainerPortActivity> controller =
                Robolectric.buildActivity(VideoContainerPortActivity.class, intent).create();
        WebView page = (WebView) controller.get().findViewById(R.id.san_wv_play);
        String url = Shadows.shadowOf(page).getLastLoadedUrl();
        System.out.println("[host] player page: " + url.substring(0, Math.max(0, url.indexOf('?'))));
        Activity screen = controller.start().postCreate(null).resume().visible().get();
        // The SDK registered the bridge on the page under the name VideoJsInterface; Robolectric's
        // shadow hands that same object back.
        VideoJsBridge bridge = (VideoJsBridge) Shadows.shadowOf(page).getJavascriptInterface("VideoJsInterface");
        // campaignid comes from the SDK's intent extras, so the bridge gets the id of the campaign
        // being shown.
        bridge.onStart(intent.getStringExtra("campaignid"));
        // Position 5 of 5 reports the video as played to its end.
        bridge.onProgress(5f, 5f);
        // Clicking the close view ends the ad as a user would, which produces the closed callbacks
        // awaited afterwards.
        screen.findViewById(R.id.iv_close).performClick();
    }

    /** AdMob's part: the rewarded adapter initialized, loaded and shown as AdMob drives it. */
    private static void adMob(Activity activity) throws InterruptedException {
        AdMobHost host = new AdMobHost();
        com.fennora.admob.plugin.SenCustomEventReward adapter = new com.fennora.admob.plugin.SenCustomEventReward();
        Bundle server = new Bundle();
        // The server parameter is one JSON string holding the app key and the rv1 placement:
        // {"appKey":"example-app-key","placementId":"rv1"}.
        server.putString("parameter", "{\"appKey\":\"" + ExampleHostActivity.APP_KEY + "\",\"placementId\":\"rv1\"}");
        adapter.initialize(activity, null, "", host, server, null);
        printUntil("[admob]", host.told, "rewarded initialized");
        adapter.loadAd(null, server, null);
        printUntil("[admob]", host.told, "rewarded loaded");
        adapter.showVideo();
        playAd();
        printUntil("[admob]", host.told, "rewarded closed");
    }

    /** MoPub's part: the rewarded custom event initialized, loaded and shown as MoPub drives it. */
    private static void moPub(Activity activity) throws InterruptedException {
        com.fennora.mopub.plugin.SenCustomEventReward customEvent = new com.fennora.mopub.plugin.SenCustomEventReward();
        Map<String, String> server = new HashMap<String, String>();
        server.put("appKey", ExampleHostActivity.APP_KEY);
        server.put("placementId", "rv1");
        // MoPubHost drives the custom event with no local extras and a server map holding the app
        // key and placement.
        MoPubHost.loadRewardedVideo(customEvent, activity, new HashMap<String, Object>(), server);
        printUntil("[mopub]", MoPubHost.told, "rewarded loaded");
        // Waits up to 10 s more on SEN's own availability before showing.
        for (int i = 0; i < 100 && !SEN.isRewardedAdAvailable("rv1"); i++) {
            Thread.sleep(100);
        }
        MoPubHost.showRewardedVideo(customEvent);
        playAd();
        printUntil("[mopub]", MoPubHost.told, "rewarded closed");
    }

    /** Prints what the host stand-in was told, up to the given line; adapters tell it on the main thread. */
    private static void printUntil(String host, BlockingQueue<String> told, String last) throws InterruptedException {
        // Tries at most 200 times; each pass runs pending main-thread tasks, then waits up to 100
        // ms for a line, so it gives up silently after about 20 s.
        for (int i = 0; i < 200; i++) {
            // Adapters tell the host on the main thread, so without idling the looper those posts
            // would never run and nothing would arrive.
            ShadowLooper.idleMainLooper();
            String line = told.poll(100, TimeUnit.MILLISECONDS);
            if (line != null) {
                System.out.println(host + " " + line);
                // Matches by prefix, so any line starting with the expected text ends the wait;
                // earlier lines are printed and passed over.
                if (line.startsWith(last)) {
                    return;
                }
            }
        }
    }
}
