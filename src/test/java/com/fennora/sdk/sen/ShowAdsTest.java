/*
 * Drives SEN's show calls for rewarded videos, a playable, an interstitial and the privacy badge,
 * and checks each outcome as the exact next event line, so the order of events is part of every
 * test. The video screen is built from the intent the SDK started, and its bridge is then driven
 * in a page's order: onStart, then onProgress. playRewardedVideo stops after the reward and one
 * repeated end report, so its callers go on to the close button or the end card. Countdown tests
 * pause the choreographer so animation frames follow only the advanced looper clock.
 */
package com.fennora.sdk.sen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennora.sdk.R;
import com.fennora.sdk.sen.ive.IVEContainerPortActivity;
import com.fennora.sdk.sen.ive.IveJsInterface;
import com.fennora.sdk.sen.video.VideoContainerPortActivity;
import com.fennora.sdk.sen.video.VideoJsBridge;
import com.fennora.websdk.activity.AdProtoPortActivity;
import com.fennora.websdk.storage.StorageUtils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Shows prepared ads through SEN: the screen is the one Robolectric starts from the SDK's intent,
 * and the page's calls are made on the bridge the screen registered, as the page would.
 */
public class ShowAdsTest extends SdkTestBase {

    /** Shows rv1 and plays its video to the end. */
    private WebViewContainerActivity playRewardedVideo() throws Exception {
        prepareRewarded("rv1");
        SEN.showRewardedAd("rv1");
        // Showing rv1 reports this line, which is matched whole, so any change to its fields fails
        // here.
        assertEquals("rewarded rv1 false 534", next());
        ActivityController<VideoContainerPortActivity> controller = created(VideoContainerPortActivity.class);
        String url = shadowOf(page(controller.get())).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file://" + StorageUtils.getStoragePath(app, "localVideoH5")
                + "/SAN-H5.html?videoUrl=file%3A%2F%2F%2F"));
        // Only after the URL check is the screen taken on through start, post-create, resume and
        // visible.
        WebViewContainerActivity screen = controller.start().postCreate(null).resume().visible().get();
        VideoJsBridge bridge = bridge(screen);
        bridge.onStart("c-rv1");
        assertEquals("opened rv1", next());
        assertEquals("started rv1", next());
        bridge.onProgress(2f, 5f);
        bridge.onProgress(5f, 5f);
        assertEquals("rewarded rv1 10 coins", next());
        // This is a repeated end report; the caller's next expected line is the close, so a second
        // reward here would fail that check.
        bridge.onProgress(5f, 5f);
        return screen;
    }

    @Test
    public void rewardedVideoRewardsOnceAndCloses() throws Exception {
        WebViewContainerActivity screen = playRewardedVideo();
        screen.findViewById(R.id.iv_close).performClick();
        assertEquals("closed rv1", next());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void adPageKeepsItsOwnPagesAndOpensOtherSitesOutsideTheApp() throws Exception {
        prepareRewarded("rv1");
        SEN.showRewardedAd("rv1");
        WebView page = page(created(VideoContainerPortActivity.class).get());
        // The page reaches no local file of another origin nor plain content over https.
        assertFalse(page.getSettings().getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
        WebViewClient client = shadowOf(page).getWebViewClient();
        String shown = shadowOf(page).getLastLoadedUrl();
        // A true result means the client took the navigation over: the page keeps its URL, and the
        // site is opened by an ACTION_VIEW intent instead.
        assertTrue(client.shouldOverrideUrlLoading(page, "https://elsewhere.example/page"));
        assertEquals(shown, shadowOf(page).getLastLoadedUrl());
        Intent outside = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://elsewhere.example/page", outside.getDataString());
        String ownFile = "file://" + StorageUtils.getStoragePath(app, "localVideoH5") + "/other.html";
        // A file under localVideoH5 also returns true, but it is loaded into the same page rather
        // than handed outside the app.
        assertTrue(client.shouldOverrideUrlLoading(page, ownFile));
        assertEquals(ownFile, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void htmlEndCardFollowsTheVideoAndItsDownloadOpensTheStore() throws Exception {
        WebViewContainerActivity screen = playRewardedVideo();
        WebView endcard = (WebView) screen.findViewById(R.id.san_wv_endcard);
        assertTrue(shadowOf(endcard).getLastLoadedUrl().endsWith("/localEndcard/ec1/data/ec1.html"));
        // The page gets the offer's data as one JSON string, the button text's quote included.
        assertEquals("Let's play", endCardData(endcard).getString("cta_text"));
        // onClickDownload("1") is called on the end card's EndcardJsInterface bridge, as its
        // download button would call it.
        WebJsBridge bridge = (WebJsBridge) shadowOf(endcard).getJavascriptInterface("EndcardJsInterface");
        bridge.onClickDownload("1");
        assertEquals("clicked rv1", next());
        // The store intent is polled with peek because it may start after onClickDownload returns;
        // its market id is built from the campaign id c-rv1.
        assertTrue(eventually(new Callable<Boolean>() {
            public Boolean call() {
                Intent store = shadowOf(app).peekNextStartedActivity();
                return store != null && Intent.ACTION_VIEW.equals(store.getAction())
                        && "market://details?id=com.example.c-rv1".equals(store.getDataString());
            }
        }));
    }

    @Test
    public void rewardedPlayableRewardsOnceAtTheCountdownsEnd() throws Exception {
        prepareRewarded("rv2");
        SEN.showRewardedAd("rv2");
        // The show line is taken unchecked; only the screen's own events matter here.
        next();
        WebViewContainerActivity screen = shown(IVEContainerPortActivity.class);
        IveJsInterface bridge = bridge(screen);
        bridge.onStart();
        assertEquals("opened rv2", next());
        assertEquals("started rv2", next());
        // Frames run only as the clock moves, so the countdown's animator (it runs for days) stops
        // where the clock does.
        ShadowChoreographer.setPaused(true);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertNull(events.poll(500, TimeUnit.MILLISECONDS));
        // There is no event in the first 4 s and the reward arrives by 6 s, so the countdown ends
        // between the two.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("rewarded rv2 10 coins", next());
        bridge.onStop();
        // onStop after the reward gives neither a second reward nor any other event within 500 ms.
        assertNull(events.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void interstitialIsShownAndDismissed() throws Exception {
        assertEquals("success", init());
        SEN.prepareInterstitial("is2");
        assertEquals("interstitial loaded", next());
        // Both conditions are polled before the show is made, not just the loaded event.
        assertTrue(eventually(new Callable<Boolean>() {
            public Boolean call() {
                return SEN.isInterstitialAvailable("is2") && AdSdkController.getInstance().isH5Ready(app);
            }
        }));
        SEN.showInterstitialAd("is2");
        WebViewContainerActivity screen = shown(VideoContainerPortActivity.class);
        // The explicit type argument is needed because a chained call gives bridge no target type
        // to infer VideoJsBridge from.
        ShowAdsTest.<VideoJsBridge>bridge(screen).onStart("c-is2");
        assertEquals("interstitial shown", next());
        assertEquals("interstitial impression", next());
        // The first close shows the end card, the second closes the ad.
        screen.findViewById(R.id.iv_close).performClick();
        screen.findViewById(R.id.iv_close).performClick();
        assertEquals("interstitial dismissed", next());
    }

    @Test
    public void privacyBadgeOpensThePrivacyPage() throws Exception {
        prepareRewarded("rv1");
        SEN.showRewardedAd("rv1");
        WebViewContainerActivity screen = shown(VideoContainerPortActivity.class);
        screen.findViewById(R.id.iv_leftad).performClick();
        Intent privacy = shadowOf(app).getNextStartedActivity();
        assertEquals(AdProtoPortActivity.class.getName(), privacy.getComponent().getClassName());
        // The privacy page is the test server's policy.html, passed to AdProtoPortActivity in the
        // url extra.
        assertEquals(server.baseUrl() + "/res/policy.html", privacy.getStringExtra("url"));
    }

    @Test
    public void showRecordedBeforeTheConfigIsLoadedIsCounted() {
        // init is never called, so no config is loaded, yet a count of 1 is stored under the key
        // buildKey makes from the prefix and the campaign id.
        CappingManager.recordOfferShow(app, "c-rv1");
        assertEquals(1, ImpressionDataBuilder.getPrefInt(app,
                CappingManager.buildKey("CappingManager.CURRENT_NUMBER_OF_SHOWS_OFFER", "c-rv1"), 0));
    }

    @Test
    public void showWithNothingReadyFails() throws Exception {
        assertEquals("success", init());
        SEN.showRewardedAd("rv1");
        // Nothing was prepared, so the show fails with this line and starts no activity.
        assertEquals("show failed rv1 509", next());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void playerPageIsFetchedOnceForItsVersion() throws Exception {
        assertEquals("success", init());
        assertTrue(eventually(new Callable<Boolean>() {
            public Boolean call() {
                return AdSdkController.getInstance().isH5Ready(app);
            }
        }));
        assertEquals("success", init());
        // The sleep gives a second download time to start before the requests to player.zip are
        // counted.
        Thread.sleep(500);
        assertEquals(1, server.requestsTo("/res/player.zip").size());
    }
}
