/*
 * Checks that CircleView grows from a set point to past the farthest screen corner, shrinks to
 * zero, and that the builder's listener hears an in end and an out end on each run. The private
 * radius field is read by reflection, so renaming it breaks these checks.
 */
package com.fennora.websdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Point;

import com.fennora.sdk.utils.DimenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CircleViewTest {
    private final List<String> heard = new ArrayList<String>();

    @Test
    public void circleExpandsPastTheFarthestCornerAndCollapsesToZero() throws Exception {
        CircleView view = new CircleView(RuntimeEnvironment.getApplication(), Color.RED, 200);
        CircleZoomAnimHelper.Builder builder = new CircleZoomAnimHelper.Builder().setPoint(new Point(10, 20))
                .setScreenSize(100, 200).setDuration(1000).setOnAnimationListener(new CircleZoomAnimHelper.OnAnimationListener() {
                    public void onAnimationEndIn() {
                        heard.add("in");
                    }

                    public void onAnimationEndOut() {
                        heard.add("out");
                    }
                });
        // The farthest corner from (10, 20) is (100, 200).
        float full = (float) Math.sqrt(90 * 90 + 180 * 180) + DimenUtils.dpToPx(100L);

        // Each animator starts on a running choreographer; after that its frames run only as the
        // clock moves.
        view.start(true, builder);
        ShadowChoreographer.setPaused(true);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // Halfway through the 1000 ms duration the radius is only part of the way out, yet
        // onAnimationEndIn has already been heard; the out end waits for the full radius.
        assertTrue(radius(view) > 0 && radius(view) < full);
        assertEquals("[in]", heard.toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // full is sqrt(90² + 180²) ≈ 201.2 plus 100 dp in pixels, matched within 0.01.
        assertEquals(full, radius(view), 0.01f);
        assertEquals("[in, out]", heard.toString());

        ShadowChoreographer.setPaused(false);
        view.start(false, builder);
        ShadowChoreographer.setPaused(true);
        // Two seconds is enough for the collapse: the radius reaches 0 and both ends are heard
        // again.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0f, radius(view), 0.01f);
        assertEquals("[in, out, in, out]", heard.toString());

        CircleZoomAnimHelper.Builder noPoint = new CircleZoomAnimHelper.Builder().setScreenSize(100, 200);
        view.start(true, noPoint);
        // With no point set, start fills in the screen's centre: (100 / 2, 200 / 2) = (50, 100).
        assertEquals(new Point(50, 100), noPoint.getPoint());
    }

    private static float radius(CircleView view) throws Exception {
        Field radius = CircleView.class.getDeclaredField("radius");
        radius.setAccessible(true);
        return radius.getFloat(view);
    }
}
