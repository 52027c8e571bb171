/*
 * A vertical list that smooth-scrolls one item further every 2.5 seconds, starting when an adapter
 * is set and stopping when the view is detached. It takes every touch for itself and uses it to
 * run one click action.
 */
package com.fennora.sdk.sen.view.rollingcomment;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.fennora.sdk.utils.action.ClickAction;

/**
 * Rolls the comments of an offer up one line at a time; a tap runs the click action.
 */
public class RollingBannerView extends RecyclerView {
    private static final long ROLL_INTERVAL_MILLIS = 2500;
    private ClickAction clickAction;
    private int position = 0;
    private final Runnable roll = new Runnable() {
        @Override
        public void run() {
            // With no items the loop ends by not reposting; a later setAdapter starts it again.
            if (getAdapter() != null && getAdapter().getItemCount() > 0) {
                // Advances first, then scrolls: from position 0 it scrolls to item 1, then 2, and
                // so on, relying on an adapter long enough to keep going.
                smoothScrollToPosition(++position);
                postDelayed(this, ROLL_INTERVAL_MILLIS);
            }
        }
    };

    public RollingBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // Clears a pending step so that replacing the adapter does not run two loops at once, then
        // starts again from item 0.
        removeCallbacks(roll);
        position = 0;
        postDelayed(roll, ROLL_INTERVAL_MILLIS);
    }

    public void setRecyclerViewClickListener(ClickAction clickAction) {
        this.clickAction = clickAction;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && clickAction != null) {
            clickAction.run();
        }
        // Returning true sends every touch to this view instead of its rows, so rows never see
        // taps; lifting the finger runs the action.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop so it does not keep posting to a view that is no longer on screen.
        removeCallbacks(roll);
        super.onDetachedFromWindow();
    }
}
