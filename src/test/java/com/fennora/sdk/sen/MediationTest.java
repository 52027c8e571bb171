/*
 * Runs each mediation adapter against a host object that queues what it is told as text lines,
 * then checks those lines in order. The AdMob tests cover interstitial and rewarded load, open,
 * click, reward and close. They also cover an interstitial loaded once a rewarded initialize has
 * run, and the failure codes for a missing Activity and a refused config. The MoPub tests repeat
 * the interstitial flow, ending with a failed second show, and a rewarded load that fails first
 * and is retried after init. A final test feeds reward amounts that are not whole numbers.
 */
package com.fennora.sdk.sen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fennora.sdk.R;
import com.fennora.sdk.sen.video.VideoContainerPortActivity;
import com.fennora.sdk.sen.video.VideoJsBridge;
import com.fennora.websdk.activity.EmActivity;
import com.mopub.mobileads.MoPubHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubs.AdMobHost;

/**
 * The AdMob and MoPub adapters, each driven in the order its host drives it, against the host
 * stand-ins that record what the adapters tell them; the ad itself plays in the screen the SDK
 * started, through its page bridge.
 */
public class MediationTest extends SdkTestBase {
    /**
     * A resumed plain Activity, handed to the adapters wherever the test passes an Activity rather
     * than the application context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** The next line the host was told; the adapters tell it on the main thread. */
    private static String told(BlockingQueue<String> host) throws InterruptedException {
        // 200 rounds of idling the main looper and then waiting up to 100 ms give about 20 s
        // before null is returned. Idling first runs any host call posted since the last round.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            String line = host.poll(100, TimeUnit.MILLISECONDS);
            if (line != null) {
                return line;
            }
        }
        return null;
    }

    /**
     * Builds a poll for eventually(). A true rewarded flag checks rewarded availability; false
     * checks interstitial availability.
     */
    private static Callable<Boolean> cached(final boolean rewarded, final String placementId) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return rewarded ? SEN.isRewardedAdAvailable(placementId) : SEN.isInterstitialAvailable(placementId);
            }
        };
    }

    private static String parameter(String placementId) {
        // The AdMob server parameter is a JSON string; for example, is2 gives
        // {"appKey":"key1","placementId":"is2"}.
        return "{\"appKey\":\"key1\",\"placementId\":\"" + placementId + "\"}";
    }

    private static Map<String, String> serverExtras(String placementId) {
        // MoPub receives the same two values as a map of server extras instead of JSON.
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("appKey", "key1");
        extras.put("placementId", placementId);
        return extras;
    }

    @Test
    public void adMobInterstitialLoadsOpensIsClickedAndCloses() throws Exception {
        AdMobHost host = new AdMobHost();
        com.fennora.admob.plugin.SenCustomEventInterstitial adapter = new com.fennora.admob.plugin.SenCustomEventInterstitial();
        adapter.requestInterstitialAd(activity, host, parameter("is2"), null, null);
        assertEquals("interstitial loaded", told(host.told));
        assertTrue(eventually(cached(false, "is2")));
        adapter.showInterstitial();
        VideoContainerPortActivity screen = shown(VideoContainerPortActivity.class);
        VideoJsBridge page = bridge(screen);
        page.onStart("c-is2");
        assertEquals("interstitial opened", told(host.told));
        // doDownloadAction is the page's download call, and the adapter reports it to the host as
        // a click.
        page.doDownloadAction();
        assertEquals("interstitial clicked", told(host.told));
        // The interstitial host hears closed only after the second close tap.
        screen.findViewById(R.id.iv_close).performClick();
        screen.findViewById(R.id.iv_close).performClick();
        assertEquals("interstitial closed", told(host.told));
    }

    @Test
    public void adMobInterstitialWithNoOfferFailsToLoad() throws Exception {
        AdMobHost host = new AdMobHost();
        new com.fennora.admob.plugin.SenCustomEventInterstitial().requestInterstitialAd(activity, host, parameter("none"), null, null);
        // A placement with no offer fails the load with 509.
        assertEquals("interstitial failed 509", told(host.told));
    }

    @Test
    public void adMobRewardedInitializesLoadsAndRewardsWithTheOffersUnitAndAmount() throws Exception {
        AdMobHost host = new AdMobHost();
        com.fennora.admob.plugin.SenCustomEventReward adapter = new com.fennora.admob.plugin.SenCustomEventReward();
        Bundle server = new Bundle();
        server.putString("parameter", parameter("rv1"));
        // initialize reads the JSON under the bundle key "parameter", and loadAd with the same
        // bundle then loads rv1.
        adapter.initialize(activity, null, "user1", host, server, null);
        assertEquals("rewarded initialized", told(host.told));
        assertTrue(adapter.isInitialized());
        adapter.loadAd(null, server, null);
        assertEquals("rewarded loaded", told(host.told));
        adapter.showVideo();
        VideoContainerPortActivity screen = shown(VideoContainerPortActivity.class);
        VideoJsBridge page = bridge(screen);
        page.onStart("c-rv1");
        assertEquals("rewarded opened", told(host.told));
        assertEquals("rewarded started", told(host.told));
        page.onProgress(5f, 5f);
        // The host receives the offer's reward, 10 coins.
        assertEquals("rewarded 10 coins", told(host.told));
        page.doDownloadAction();
        assertEquals("rewarded clicked", told(host.told));
        screen.findViewById(R.id.iv_close).performClick();
        assertEquals("rewarded closed", told(host.told));

        // A second adapter, with the SDK already initialized, is told so at once.
        AdMobHost second = new AdMobHost();
        new com.fennora.admob.plugin.SenCustomEventReward().initialize(activity, null, "user1", second, server, null);
        assertEquals("rewarded initialized", told(second.told));
    }

    @Test
    public void adMobInterstitialRequestedBeforeARewardedInitializeLoadsOnceTheSdkIsInitialized() throws Exception {
        AdMobHost interstitialHost = new AdMobHost();
        AdMobHost rewardedHost = new AdMobHost();
        // This interstitial request is made before any initialize. Its loaded report is read only
        // after the rewarded adapter has reported initialized.
        new com.fennora.admob.plugin.SenCustomEventInterstitial().requestInterstitialAd(activity, interstitialHost, parameter("is2"), null, null);
        Bundle server = new Bundle();
        server.putString("parameter", parameter("rv1"));
        new com.fennora.admob.plugin.SenCustomEventReward().initialize(activity, null, "user1", rewardedHost, server, null);
        assertEquals("rewarded initialized", told(rewardedHost.told));
        assertEquals("interstitial loaded", told(interstitialHost.told));
    }

    @Test
    public void adMobAdaptersFailWhenTheSdkCannotInitOrHasNoActivity() throws Exception {
        Bundle server = new Bundle();
        server.putString("parameter", parameter("rv1"));
        AdMobHost host = new AdMobHost();
        // Passing the application context instead of an Activity fails both adapters with code 1.
        new com.fennora.admob.plugin.SenCustomEventReward().initialize(app, null, "user1", host, server, null);
        assertEquals("rewarded initialization failed 1", told(host.told));
        new com.fennora.admob.plugin.SenCustomEventInterstitial().requestInterstitialAd(app, host, parameter("is2"), null, null);
        assertEquals("interstitial failed 1", told(host.told));

        // this.server is the test server field, hidden here by the local Bundle of the same name.
        // Answering config with code 0 fails SDK init, and both adapters then fail with 600.
        this.server.configAnswer = "{\"code\":0}";
        new com.fennora.admob.plugin.SenCustomEventReward().initialize(activity, null, "user1", host, server, null);
        assertEquals("rewarded initialization failed 600", told(host.told));
        new com.fennora.admob.plugin.SenCustomEventInterstitial().requestInterstitialAd(activity, host, parameter("is2"), null, null);
        assertEquals("interstitial failed 600", told(host.told));
    }

    @Test
    public void rewardAmountsThatAreNoWholeNumberStillCompleteTheReward() throws Exception {
        AdMobHost host = new AdMobHost();
        new com.fennora.admob.plugin.SenRewardedForwarder(activity, host, new com.fennora.admob.plugin.SenCustomEventReward())
                .onRewardedAdRewarded("rv1", "2.5", "coins", "");
        assertEquals("rewarded 2 coins", told(host.told));
        // MoPubHost.told is static and shared by every test, so each MoPub test clears it before
        // reading.
        MoPubHost.told.clear();
        new com.fennora.mopub.plugin.SenRewardedForwarder(activity, new HashMap<String, Object>(), serverExtras("rv1"),
                new com.fennora.mopub.plugin.SenCustomEventReward()).onRewardedAdRewarded("rv1", null, "coins", "");
        assertEquals("rewarded completed 0 coins SenCustomEventReward rv1", told(MoPubHost.told));
    }

    @Test
    public void moPubInterstitialLoadsShowsAndIsDismissedThenFailsWithNothingReady() throws Exception {
        MoPubHost.told.clear();
        com.fennora.mopub.plugin.SenCustomEventInterstitial adapter = new com.fennora.mopub.plugin.SenCustomEventInterstitial();
        MoPubHost.loadInterstitial(adapter, activity, new HashMap<String, Object>(), serverExtras("is2"));
        assertEquals("interstitial loaded", told(MoPubHost.told));
        assertTrue(eventually(cached(false, "is2")));
        MoPubHost.showInterstitial(adapter);
        VideoContainerPortActivity screen = shown(VideoContainerPortActivity.class);
        VideoJsBridge page = bridge(screen);
        page.onStart("c-is2");
        assertEquals("interstitial shown", told(MoPubHost.told));
        // A single onStart gives the MoPub host both a shown line and an impression line, in that
        // order.
        assertEquals("interstitial impression", told(MoPubHost.told));
        page.doDownloadAction();
        assertEquals("interstitial clicked", told(MoPubHost.told));
        screen.findViewById(R.id.iv_close).performClick();
        screen.findViewById(R.id.iv_close).performClick();
        assertEquals("interstitial dismissed", told(MoPubHost.told));

        // Shown once, nothing is ready: the fallback screen ends at once and fails the interstitial.
        MoPubHost.showInterstitial(adapter);
        Intent fallback = shadowOf(app).getNextStartedActivity();
        assertEquals(EmActivity.class.getName(), fallback.getComponent().getClassName());
        // Setting up and destroying the fallback EmActivity is what sends the host "failed
        // UNSPECIFIED".
        Robolectric.buildActivity(EmActivity.class, fallback).setup().destroy();
        assertEquals("interstitial failed UNSPECIFIED", told(MoPubHost.told));
    }

    @Test
    public void moPubRewardedLoadsOnceInitializedAndCompletesWithItsReward() throws Exception {
        MoPubHost.told.clear();
        com.fennora.mopub.plugin.SenCustomEventReward adapter = new com.fennora.mopub.plugin.SenCustomEventReward();
        MoPubHost.loadRewardedVideo(adapter, activity, new HashMap<String, Object>(), serverExtras("rv1"));
        // The adapter first tells the host it is not yet initialized.
        assertEquals("rewarded initialized now false", told(MoPubHost.told));
        // The host loads at once; the SDK isn't initialized yet, so that load fails, and the
        // adapter loads again once init succeeds.
        assertEquals("rewarded failed NO_FILL SenCustomEventReward rv1", told(MoPubHost.told));
        assertEquals("rewarded loaded SenCustomEventReward rv1", told(MoPubHost.told));
        // The loaded report is followed by polling until rv1 counts as available, and only then is
        // the ad shown.
        assertTrue(eventually(cached(true, "rv1")));
        MoPubHost.showRewardedVideo(adapter);
        VideoContainerPortActivity screen = shown(VideoContainerPortActivity.class);
        VideoJsBridge page = bridge(screen);
        page.onStart("c-rv1");
        assertEquals("rewarded started SenCustomEventReward rv1", told(MoPubHost.told));
        page.onProgress(5f, 5f);
        // Progress of 5 of 5 completes the reward with the offer's 10 coins, tagged with the
        // adapter class and placement.
        assertEquals("rewarded completed 10 coins SenCustomEventReward rv1", told(MoPubHost.told));
        page.doDownloadAction();
        assertEquals("rewarded clicked SenCustomEventReward rv1", told(MoPubHost.told));
        screen.findViewById(R.id.iv_close).performClick();
        assertEquals("rewarded closed SenCustomEventReward rv1", told(MoPubHost.told));
    }
}
