/*
 * Checks that init downloads the H5 bundle, stores index.html with a version preference and
 * preloads the page into WebViewPool, and that a bundle whose md5 does not match is refused. The
 * trial tests prepare and show a rewarded placement through showTrial, build
 * IGEWebviewPortraitActivity from the intent the SDK started, and then call the preloaded page's
 * ige bridge in the order the page would: initCallback, then startCallback and onConnectSuccess,
 * or onConnectFail instead. answerConfigWith changes what the server answers, so tests call it
 * before init. Countdowns are checked with the choreographer paused, so frames follow only the
 * advanced looper clock.
 */
package com.fennora.sdk.sen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.webkit.WebView;
import android.widget.VideoView;

import com.fennora.sdk.R;
import com.fennora.sdk.sen.view.WebViewPool;
import com.fennora.websdk.H5Setup;
import com.fennora.websdk.IgeJsInterface;
import com.fennora.websdk.PrefsUtils;
import com.fennora.websdk.activity.IGEWebviewPortraitActivity;
import com.fennora.websdk.activity.WebviewActivity;
import com.fennora.websdk.storage.StorageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The H5 bundle update at init and the trial-play screen over the WebView preloaded with it. The
 * page's calls are made on the "ige" object the preloaded WebView registered, as the page would.
 */
public class TrialPlayTest extends SdkTestBase {

    /** Inits and waits until the bundle is in place and its page preloaded. */
    private WebView initAndPreload() throws Exception {
        assertEquals("success", init());
        assertTrue(eventually(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll idles the main looper so that work init posted there can run before
                // the pool is checked.
                ShadowLooper.idleMainLooper();
                return WebViewPool.getPreloadedWebView() != null;
            }
        }));
        return WebViewPool.getPreloadedWebView();
    }

    /** Prepares the placement, waits for its file and the given one, and shows it. */
    private WebviewActivity showTrial(final String placementId, final File needed) throws Exception {
        SEN.prepareRewardedAd(placementId);
        assertEquals("rewarded " + placementId + " true", next());
        // Availability and the file are polled together, so the show starts only once the file the
        // test later inspects is on disk.
        assertTrue(eventually(new Callable<Boolean>() {
            public Boolean call() {
                return SEN.isRewardedAdAvailable(placementId) && needed.isFile();
            }
        }));
        SEN.showRewardedAd(placementId);
        next();
        return Robolectric.buildActivity(IGEWebviewPortraitActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** The stand-in's config with the first match of the pattern replaced, answered from now on. */
    private void answerConfigWith(String pattern, String replacement) throws Exception {
        InputStream in = new URL(server.configUrl()).openStream();
        // The \A delimiter makes next() return the whole stream, and only the first match of the
        // pattern is replaced.
        server.configAnswer = new Scanner(in, "UTF-8").useDelimiter("\\A").next().replaceFirst(pattern, replacement);
        in.close();
    }

    private static IgeJsInterface ige(WebView page) {
        return (IgeJsInterface) shadowOf(page).getJavascriptInterface("ige");
    }

    @Test
    public void bundleUpdateStoresTheIndexAndItsVersionAndPreloadsThePage() throws Exception {
        WebView page = initAndPreload();
        File index = new File(StorageUtils.getStoragePath(app, "h5"), "index.html");
        assertTrue(index.isFile());
        assertEquals(1, PrefsUtils.getInt(app, "android_debug", 0));
        assertEquals("file://" + index.getPath(), shadowOf(page).getLastLoadedUrl());
        assertNotNull(ige(page));
        // The bundle's page keeps to its own files; another site opens outside the app.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://elsewhere.example/game"));
        assertEquals("file://" + index.getPath(), shadowOf(page).getLastLoadedUrl());
        assertEquals("https://elsewhere.example/game", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void bundleWithTheWrongMd5IsRefused() throws Exception {
        // The pattern has one group, so in the replacement $1 keeps the quoted md5 key and the
        // digits after it are literal zeros, which take the place of the 32 hex digits.
        answerConfigWith("(\"md5\": \")[0-9a-f]{32}", "$100000000000000000000000000000000");
        assertEquals("success", init());
        assertTrue(eventually(new Callable<Boolean>() {
            public Boolean call() {
                return server.requestsTo("/res/ige.zip").size() > 0;
            }
        }));
        // No event marks the refusal, so the test sleeps after the download was requested, idles
        // the looper, and then expects no index, no ready flag and no preloaded page.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertFalse(new File(StorageUtils.getStoragePath(app, "h5"), "index.html").exists());
        assertFalse(H5Setup.isIndexReady());
        assertNull(WebViewPool.getPreloadedWebView());
    }

    @Test
    public void trialPlayRewardsOnceAtTheCountdownsEndThenShowsTheEndCardAndCloses() throws Exception {
        WebView page = initAndPreload();
        WebviewActivity screen = showTrial("rv4",
                new File(StorageUtils.getStoragePath(app, "localEndcard"), "ec1/data/ec1.html"));
        // The bridge is called in the page's order (init, start, then connect success), after
        // which the opened and started lines follow.
        ige(page).initCallback("1");
        ige(page).startCallback("2");
        ige(page).onConnectSuccess("{}");
        assertEquals("opened rv4", next());
        assertEquals("started rv4", next());
        // Frames run only as the clock moves, so the countdown's animator (it runs for minutes)
        // stops where the clock does.
        ShadowChoreographer.setPaused(true);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertNull(events.poll(500, TimeUnit.MILLISECONDS));
        // There is no event in the first 4 s and the reward arrives by 6 s, so the trial's
        // countdown ends between the two.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("rewarded rv4 10 coins", next());
        ige(page).trailEnd("trail over");
        // After trailEnd, the wv_endcard view holds the ec1 page and is shown.
        WebView endcard = (WebView) screen.findViewById(R.id.wv_endcard);
        assertTrue(shadowOf(endcard).getLastLoadedUrl().endsWith("/localEndcard/ec1/data/ec1.html"));
        assertTrue(endcard.isShown());
        // The page gets the offer's data as one JSON string, the button text's quote included.
        assertEquals("Let's play", endCardData(endcard).getString("cta_text"));
        screen.findViewById(R.id.ige_topRight).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("closed rv4", next());
        // The close is the last event: nothing else arrives within 500 ms, so no second reward or
        // close is sent.
        assertNull(events.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void connectFailureWaitsForTheLeadVideoThenOpensTheNoAdDialog() throws Exception {
        // The server's switch lets video (offerType 3) trial offers be shown.
        answerConfigWith("\"p_switch\": 0", "\"p_switch\": 1");
        WebView page = initAndPreload();
        // showTrial waits for this lead video under localIGEHeadVideo, and the screen's VideoView
        // must point at it.
        File lead = new File(StorageUtils.getStoragePath(app, "localIGEHeadVideo"), "cr-c-rv3_c-rv3_1_video/video.mp4");
        WebviewActivity screen = showTrial("rv3", lead);
        VideoView leadVideo = (VideoView) screen.findViewById(R.id.mask_video_view);
        assertEquals(lead.getPath(), shadowOf(leadVideo).getVideoURIString());
        WebView overlay = (WebView) screen.findViewById(R.id.recoverWebView);
        // The recoverWebView overlay loads the lead content of cr-c-rv3 and registers
        // recoverInterface for its script.
        assertTrue(shadowOf(overlay).getLastLoadedUrl().contains("/localLeadContent/cr-c-rv3/"));
        assertNotNull(shadowOf(overlay).getJavascriptInterface("recoverInterface"));
        ige(page).initCallback("1");
        ige(page).onConnectFail("{\"code\":\"503\"}");
        // The connect failure does not open the dialog at once.
        assertFalse(DialogHelper.isDialogShowing());
        ShadowChoreographer.setPaused(true);
        // The prepared callback is called by hand through the shadow, since no real playback runs
        // under Robolectric; the dialog shows after a further second of looper time.
        shadowOf(leadVideo).getOnPreparedListener().onPrepared(new MediaPlayer());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(DialogHelper.isDialogShowing());
        // Closing the dialog with its iv_close finishes the trial screen and reports closed rv3.
        DialogHelper.dialog.findViewById(R.id.iv_close).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("closed rv3", next());
    }
}
