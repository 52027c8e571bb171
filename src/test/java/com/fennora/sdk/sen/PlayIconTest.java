/*
 * Drives play icon ads end to end against the server from SdkTestBase. show() prepares a
 * placement, places its icon in a new host activity's layout and returns the icon's page; call()
 * then makes the page's calls on its bridge by reflection. Assertions read the recorded callbacks
 * in arrival order through next(), and read the reports the server received through eventually and
 * reported. show() sets layout, and tests that read layout call show() first.
 */
package com.fennora.sdk.sen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.fennora.sdk.R;
import com.fennora.sdk.sen.playicon.PlayIconView;
import com.fennora.websdk.activity.IGEWebviewPortraitActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

/**
 * The play icon in a host's layout. Its page's calls are made on the PlayIconJsInterface object the
 * view registered, as the page would.
 */
public class PlayIconTest extends SdkTestBase {
    /**
     * The host layout from the last show(); each call replaces it.
     */
    private FrameLayout layout;

    /** Prepares the placement and shows its icon in a host activity's layout; returns the icon's page. */
    private WebView show(String placementId) throws Exception {
        SEN.preparePlayIconAd(placementId);
        assertEquals("icon " + placementId + " true", next());
        // The video's and the page's downloads may both find the other done and announce it.
        Thread.sleep(300);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new FrameLayout(host);
        host.setContentView(layout);
        SEN.showPlayIconAd(host, placementId, layout, 100, 80, 10, 20, 0, 0, 1);
        // Availability callbacks can still arrive after the show; the loop drops repeats of the
        // same "icon <id> true" line, and the displayed callback must come next.
        String event = next();
        while (("icon " + placementId + " true").equals(event)) {
            event = next();
        }
        assertEquals("icon displayed " + placementId, event);
        // The icon is the layout's only child, and its page is found by id inside it.
        return (WebView) layout.getChildAt(0).findViewById(R.id.webview);
    }

    /**
     * Invokes every declared bridge method with the given name and argument count, so overloads of
     * equal arity would all run; with no match nothing is invoked. The main looper is then idled
     * so UI work the bridge posted, such as a visibility change, is done before the caller
     * asserts.
     */
    private static void call(WebView page, String method, Object... args) throws Exception {
        Object bridge = shadowOf(page).getJavascriptInterface("PlayIconJsInterface");
        for (Method candidate : bridge.getClass().getDeclaredMethods()) {
            if (candidate.getName().equals(method) && candidate.getParameterTypes().length == args.length) {
                candidate.setAccessible(true);
                candidate.invoke(bridge, args);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void storeIconShowsReportsItsAutoPlayOpensTheStoreOnATapAndHides() throws Exception {
        assertEquals("success", init());
        // Shown before it is prepared, the placement fails with error code 509.
        SEN.showPlayIconAd(Robolectric.buildActivity(Activity.class).setup().get(), "pi1", new FrameLayout(app),
                100, 80, 10, 20, 0, 0, 1);
        assertEquals("icon display failed pi1 509", next());

        WebView page = show("pi1");
        PlayIconView icon = (PlayIconView) layout.getChildAt(0);
        // The width and top margin passed to showPlayIconAd end up in the icon's layout params.
        assertEquals(100, icon.getLayoutParams().width);
        assertEquals(20, ((FrameLayout.LayoutParams) icon.getLayoutParams()).topMargin);
        // The icon's page keeps to its own files; another site opens outside the app.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://elsewhere.example/"));
        assertEquals("https://elsewhere.example/", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("file://"));
        // The icon turns visible and the impression is reported once the page announces that its
        // video started playing.
        call(page, "onVideoAutoPlay");
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertTrue(eventually(reported("event", "event_name", "impression")));

        call(page, "onClickPlay");
        assertEquals("icon clicked pi1", next());
        // Right after the click callback, availability turns false with error code 534.
        assertEquals("icon pi1 false 534", next());
        // The store intent may start later, so it is polled with peek, which leaves it queued,
        // until it carries the market link for this placement's offer.
        assertTrue(eventually(new Callable<Boolean>() {
            public Boolean call() {
                Intent store = shadowOf(app).peekNextStartedActivity();
                return store != null && "market://details?id=com.example.c-pi1".equals(store.getDataString());
            }
        }));

        // Hiding removes the icon view from the layout and then reports it hidden.
        SEN.hidePlayIconAd("pi1", app, layout);
        assertEquals(0, layout.getChildCount());
        assertEquals("icon hidden pi1", next());
    }

    @Test
    public void iconThatIsNoStoreLinkOpensItsAdScreenOnATap() throws Exception {
        assertEquals("success", init());
        // Placement pi2's offer has no store link, so a tap starts IGEWebviewPortraitActivity and
        // the click is reported as ibclick.
        WebView page = show("pi2");
        call(page, "onVideoAutoPlay");
        call(page, "onClickPlay");
        assertEquals("icon clicked pi2", next());
        assertEquals(IGEWebviewPortraitActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(eventually(reported("event", "event_name", "ibclick")));
    }

    @Test
    public void iconLoadedWithoutItsLayoutShowsOnceItsVideoPlays() throws Exception {
        assertEquals("success", init());
        // show("pi1") is called only to put a ready offer in OfferManager.readyOffers; the icon
        // below is built outside any layout.
        show("pi1");
        PlayIconView icon = new PlayIconView(Robolectric.buildActivity(Activity.class).setup().get());
        icon.loadH5Controller("pi1", "u1", OfferManager.readyOffers.get("pi1"));
        // Loaded but not yet playing, the icon stays GONE, and the autoplay call is what makes it
        // visible.
        assertEquals(View.GONE, icon.getVisibility());
        call((WebView) icon.findViewById(R.id.webview), "onVideoAutoPlay");
        assertEquals(View.VISIBLE, icon.getVisibility());
    }

    @Test
    public void hidingAndShowingTheIconPausesAndPlaysItsPageAndItsEventsAreReported() throws Exception {
        assertEquals("success", init());
        WebView page = show("pi1");
        View icon = layout.getChildAt(0);
        // false hides the view and tells the page to pause through a javascript: URL; true shows
        // it again and tells the page to play.
        SEN.playIconViewShowOrHide("pi1", app, layout, false);
        assertEquals(View.GONE, icon.getVisibility());
        assertEquals("javascript:videoPause()", shadowOf(page).getLastLoadedUrl());
        SEN.playIconViewShowOrHide("pi1", app, layout, true);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals("javascript:videoPlay()", shadowOf(page).getLastLoadedUrl());
        // Data the page passes as a JSON string is sent as an "event" report that keeps its own
        // keys, here action.
        call(page, "doCommonEventData", "{\"action\":\"icon_tap\"}");
        assertTrue(eventually(reported("event", "action", "icon_tap")));
    }
}
