/*
 * Drives the offer wall end to end under Robolectric. A placement is prepared and shown through
 * SEN, the wall screen is built from the intent the SDK started, and an offer is tapped. Its ad is
 * then played through the page bridge, and the test returns to the wall. Each next() is compared
 * with the expected callback text in turn, so the order of reports is checked as well as their
 * content. A second test checks the grid wall's span count and the video wall's header pausing on
 * scroll.
 */
package com.fennora.sdk.sen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.fennora.sdk.R;
import com.fennora.sdk.sen.video.VideoContainerPortActivity;
import com.fennora.sdk.sen.video.VideoJsBridge;
import com.fennora.sdk.sen.videob.player.VideoPlayer;
import com.fennora.sdk.sen.view.PagerRecyclerView;
import com.fennora.websdk.PrefsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class AdWallTest extends SdkTestBase {

    /** Prepares the wall and opens it in the screen Robolectric starts from the SDK's intent. */
    private ActivityController<OfferWallPortActivity> openWall(String placementId) throws Exception {
        // The prepare report must read true before showAdWall is called, so the "wall opened" line
        // read next belongs to this show.
        SEN.prepareWallAds(placementId);
        assertEquals("wall " + placementId + " true", next());
        SEN.showAdWall(placementId);
        ActivityController<OfferWallPortActivity> wall = Robolectric.buildActivity(OfferWallPortActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        assertEquals("wall opened " + placementId, next());
        // Runs the main-looper tasks the screen posted during setup, so the caller gets a laid-out
        // list.
        ShadowLooper.idleMainLooper();
        return wall;
    }

    private static RecyclerView list(ActivityController<OfferWallPortActivity> wall) {
        return (RecyclerView) wall.get().findViewById(R.id.recyclerView);
    }

    @Test
    public void tappedOfferPlaysItsAdAndItsCoinsAreCreditedBackOnTheWall() throws Exception {
        assertEquals("success", init());
        ActivityController<OfferWallPortActivity> wall = openWall("aw1");
        RecyclerView list = list(wall);
        // The aw1 wall lists three offers, the first titled from campaign c-w1.
        assertEquals(3, list.getChildCount());
        assertEquals("Game c-w1", ((TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());

        // Taps within 2 s of the last throttled click, the wall's opening among them, are dropped.
        Thread.sleep(2000);
        // viewClickCenterArea is the row's tap target, and the intent it starts carries the tapped
        // offer's campaign id.
        list.getChildAt(0).findViewById(R.id.viewClickCenterArea).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("c-w1", intent.getStringExtra("campaignid"));
        // The wall is paused and stopped while the ad screen is in front. The later restart, start
        // and resume run its return path again.
        wall.pause().stop();
        ActivityController<VideoContainerPortActivity> ad = Robolectric.buildActivity(VideoContainerPortActivity.class, intent).setup();
        VideoJsBridge bridge = bridge(ad.get());
        bridge.onStart("c-w1");
        assertEquals("bgame opened aw1", next());
        // Progress reaching the duration, 5 of 5, brings the reward report of 10 coins.
        bridge.onProgress(5f, 5f);
        assertEquals("bgame rewarded aw1 10 coins", next());
        ad.get().findViewById(R.id.iv_close).performClick();
        assertEquals("bgame closed aw1", next());
        ad.pause().stop().destroy();

        wall.restart().start().resume();
        // One second of looper time after resume is enough for the credited 10 to be stored under
        // CurrencyAmount.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("10", PrefsUtils.getString(app, "CurrencyAmount", "0"));
        WebView coins = (WebView) wall.get().findViewById(R.id.addCoinWebView);
        // The coin page loads from a local file. The test calls its CoinInterface
        // onFinish("first") directly, as the page would, and after two more seconds the counter at
        // left_up_icon shows 10.
        assertTrue(shadowOf(coins).getLastLoadedUrl().startsWith("file://"));
        ((OfferWallActivity.CoinJsInterface) shadowOf(coins).getJavascriptInterface("CoinInterface")).onFinish("first");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("10", ((TextView) wall.get().findViewById(R.id.left_up_icon)).getText().toString());

        // After three more seconds, closing reports "false 534" ahead of the closed report. The
        // wall is then unavailable, so an immediate show fails with 509.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        wall.get().findViewById(R.id.iv_close).performClick();
        assertEquals("wall aw1 false 534", next());
        assertEquals("wall closed aw1", next());
        assertFalse(SEN.isAdWallAvailable("aw1"));
        SEN.showAdWall("aw1");
        assertEquals("wall show failed aw1 509", next());
        // A show within 500 ms of the last one is ignored.
        Thread.sleep(500);
        // After the 500 ms gap, a full prepare and show of aw1 opens the wall again.
        openWall("aw1");
    }

    @Test
    public void gridWallLaysOutThreeColumnsAndVideoWallPausesItsHeaderVideoWhenScrolled() throws Exception {
        assertEquals("success", init());
        // aw3 is laid out as a grid, checked through its GridLayoutManager span count of 3.
        assertEquals(3, ((GridLayoutManager) list(openWall("aw3")).getLayoutManager()).getSpanCount());

        ActivityController<OfferWallPortActivity> wall = openWall("aw5");
        PagerRecyclerView pager = (PagerRecyclerView) wall.get().findViewById(R.id.pagerecyclerView);
        // The header pager's current page holds the player container, and its first child is the
        // VideoView playing the wall's video.
        ViewGroup page = (ViewGroup) pager.getLayoutManager().findViewByPosition(pager.getmCurrentPosition())
                .findViewById(R.id.layoutContainer);
        VideoView video = (VideoView) page.getChildAt(0);
        assertTrue(shadowOf(video).getVideoURIString().contains("video.mp4"));
        // Robolectric does not prepare media, so onPrepared is fired by hand to move the shared
        // VideoPlayer to started.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(VideoPlayer.STATE_STARTED, VideoPlayer.getInstance().getState());
        // Scrolling the list 40 px down pauses the header video and scrolling 40 px back resumes
        // it. Both states are read from the VideoPlayer singleton.
        list(wall).scrollBy(0, 40);
        assertEquals(VideoPlayer.STATE_PAUSED, VideoPlayer.getInstance().getState());
        list(wall).scrollBy(0, -40);
        assertEquals(VideoPlayer.STATE_STARTED, VideoPlayer.getInstance().getState());
    }
}
