/*
 * Exercises the dialogs shown over a running ad screen. Each test prepares and shows a rewarded
 * placement through SEN, builds the screen that was started, and calls its page bridge as the page
 * would. Close taps then decide which dialog appears. DialogHelper keeps the open dialog in a
 * static field that the tests reach into for their taps. The carousel test waits for a recover
 * preview to download, rewards the ad, and checks which preview plays and which offer a tap
 * starts.
 */
package com.fennora.sdk.sen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.fennora.sdk.R;
import com.fennora.sdk.sen.ive.IVEContainerPortActivity;
import com.fennora.sdk.sen.ive.IveJsInterface;
import com.fennora.sdk.sen.video.VideoContainerPortActivity;
import com.fennora.sdk.sen.video.VideoJsBridge;
import com.fennora.websdk.storage.StorageUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * The return and no-ad dialogs of a shown ad, and the recover-offer carousel.
 */
public class DialogsTest extends SdkTestBase {

    /** Shows rv1 and starts its video. */
    private WebViewContainerActivity startRewardedVideo() throws Exception {
        prepareRewarded("rv1");
        SEN.showRewardedAd("rv1");
        // The first report after the show is read and left unchecked, so the opened and started
        // reports that onStart triggers come next.
        next();
        WebViewContainerActivity screen = shown(VideoContainerPortActivity.class);
        DialogsTest.<VideoJsBridge>bridge(screen).onStart("c-rv1");
        assertEquals("opened rv1", next());
        assertEquals("started rv1", next());
        return screen;
    }

    private static void tapInDialog(int id) {
        // Assumes a dialog is showing; with none, DialogHelper.dialog would be null and this call
        // would throw.
        DialogHelper.dialog.findViewById(id).performClick();
    }

    @Test
    public void closeBeforeTheRewardOpensTheReturnDialogWhoseDownloadClicksAndQuitEndsTheAd() throws Exception {
        WebViewContainerActivity screen = startRewardedVideo();
        // Closing before progress has reached the duration opens the return dialog instead of
        // ending the ad.
        screen.findViewById(R.id.iv_close).performClick();
        assertTrue(DialogHelper.isDialogShowing());
        // The download area counts as an ad click. Quit then closes the ad, finishes the screen,
        // dismisses the dialog and reports a close event to the server.
        tapInDialog(R.id.ll_download_container);
        assertEquals("clicked rv1", next());
        tapInDialog(R.id.tv_quit);
        assertEquals("closed rv1", next());
        assertTrue(screen.isFinishing());
        assertFalse(DialogHelper.isDialogShowing());
        assertTrue(eventually(reported("event", "event_name", "close")));
    }

    @Test
    public void returnDialogThatCannotBeBuiltLeavesTheAdRunningAndTheNextOneShows() throws Exception {
        WebViewContainerActivity screen = startRewardedVideo();
        // An unparsable text colour keeps the dialog from being built. The close tap then shows
        // nothing and the ad keeps running. Once valid colours are set again, the next close shows
        // the dialog.
        ImpressionDataBuilder.setPlTextColors(app, "#not-a-colour", "#48DC65");
        screen.findViewById(R.id.iv_close).performClick();
        assertFalse(DialogHelper.isDialogShowing());
        assertFalse(screen.isFinishing());
        ImpressionDataBuilder.setPlTextColors(app, "#FFFFFF", "#48DC65");
        screen.findViewById(R.id.iv_close).performClick();
        assertTrue(DialogHelper.isDialogShowing());
    }

    @Test
    public void keepWatchingLeavesTheAdRunning() throws Exception {
        WebViewContainerActivity screen = startRewardedVideo();
        screen.findViewById(R.id.iv_close).performClick();
        // tv_yes dismisses the dialog, and the same screen can still deliver the 10-coin reward.
        tapInDialog(R.id.tv_yes);
        assertFalse(DialogHelper.isDialogShowing());
        assertFalse(screen.isFinishing());
        DialogsTest.<VideoJsBridge>bridge(screen).onProgress(5f, 5f);
        assertEquals("rewarded rv1 10 coins", next());
    }

    @Test
    public void pageErrorOpensTheNoAdDialogAndItsCloseEndsTheAd() throws Exception {
        prepareRewarded("rv2");
        SEN.showRewardedAd("rv2");
        next();
        WebViewContainerActivity screen = shown(IVEContainerPortActivity.class);
        // rv2 plays in the IVE screen. Its bridge's onError opens the no-ad dialog, recognised by
        // the visible tv_fail_info text, and that dialog's close ends the ad.
        DialogsTest.<IveJsInterface>bridge(screen).onError();
        assertTrue(DialogHelper.isDialogShowing());
        assertTrue(DialogHelper.dialog.findViewById(R.id.tv_fail_info).isShown());
        tapInDialog(R.id.iv_close);
        assertEquals("closed rv2", next());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void endCardCarouselPlaysThePreviewAndATapShowsThatOffer() throws Exception {
        WebViewContainerActivity screen = startRewardedVideo();
        // The recover preview downloads in the background into localRecoverVideo. The test waits
        // for it before the reward, so the carousel has a local file to play.
        final File preview = new File(StorageUtils.getStoragePath(app, "localRecoverVideo"),
                "cr-c-rec1_c-rec1_1_video/video.mp4");
        assertTrue(eventually(new Callable<Boolean>() {
            public Boolean call() {
                return preview.isFile();
            }
        }));
        DialogsTest.<VideoJsBridge>bridge(screen).onProgress(5f, 5f);
        assertEquals("rewarded rv1 10 coins", next());
        // Lets the end card and its carousel lay out before they are inspected.
        ShadowLooper.idleMainLooper();
        RecyclerView carousel = (RecyclerView) ((ViewGroup) screen.findViewById(R.id.bannerView)).getChildAt(0);
        String playing = null;
        View tapped = null;
        // The loop records the URI of the item that holds a player and keeps the item titled "Game
        // c-rec2" for the tap. The recorded URI must be the downloaded preview's path.
        for (int i = 0; i < carousel.getChildCount(); i++) {
            View item = carousel.getChildAt(i);
            ViewGroup player = (ViewGroup) item.findViewById(R.id.layoutContainer);
            if (player.getChildCount() > 0) {
                playing = shadowOf((VideoView) player.getChildAt(0)).getVideoURIString();
            }
            if ("Game c-rec2".contentEquals(((TextView) item.findViewById(R.id.tv_title)).getText())) {
                tapped = item;
            }
        }
        assertEquals(preview.getPath(), playing);
        // Tapping another offer starts a new video screen for c-rec2, finishes this one and
        // reports a recoverlistclick event.
        tapped.performClick();
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoContainerPortActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("c-rec2", shown.getStringExtra("campaignid"));
        assertTrue(screen.isFinishing());
        assertTrue(eventually(reported("event", "event_name", "recoverlistclick")));
    }
}
