/*
 * Runs a one-second integer animation and writes each value as the view's text.
 */
package com.fennora.sdk.sen.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that counts its number up (or down) to a new value.
 */
public class RunTextView extends TextView {
    private static final long DURATION_MILLIS = 1000;

    public RunTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void animateValue(int from, int to) {
        // ofInt interpolates whole numbers in either direction, so 0 to 500 shows rising values
        // ending at 500, and 500 to 0 counts down.
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION_MILLIS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame replaces the text, leaving the final value shown when the animation
                // ends.
                setText(String.valueOf(animation.getAnimatedValue()));
            }
        });
        animator.start();
    }
}
