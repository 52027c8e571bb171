/*
 * Turns flings on a SaveSceneBannerLayoutManager into whole-page smooth scrolls and centers the
 * nearest page whenever scrolling comes to rest. attachToRecyclerView registers a scroll listener
 * and this fling listener, creates the Scroller and snaps at once. The scroll listener forwards
 * every state change to the layout manager's page listener and, on idle after movement, calls
 * snapToCurrent, which scrolls the remaining offset and reports onPageSelected. The snapping flag
 * makes the idle that ends a snap scroll clear the flag instead of snapping again.
 */
package com.fennora.sdk.sen.view.savescene;

import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

public class SnapFlingHelper extends RecyclerView.OnFlingListener {
    RecyclerView recyclerView;
    Scroller scroller;
    // true while a snap scroll started by this helper is running
    private boolean snapping = false;
    private final RecyclerView.OnScrollListener scrollListener =
            new RecyclerView.OnScrollListener() {
                // Set by any movement, so an idle state with no motion since the last snap does
                // nothing.
                boolean hasScrolled = false;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    SaveSceneBannerLayoutManager layoutManager = (SaveSceneBannerLayoutManager) recyclerView
                            .getLayoutManager();
                    SaveSceneBannerLayoutManager.OnPageChangeListener listener = layoutManager.onPageChangeListener;
                    if (listener != null) {
                        listener.onPageScrollStateChanged(newState);
                    }
                    // Example: a drag ends idle, snapping turns true and a snap scroll starts;
                    // that scroll moves, so its own idle only clears the flag.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && hasScrolled) {
                        hasScrolled = false;
                        if (!snapping) {
                            snapping = true;
                            snapToCurrent(layoutManager, listener);
                        } else {
                            snapping = false;
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dx != 0 || dy != 0) {
                        hasScrolled = true;
                    }
                }
            };

    @Override
    public boolean onFling(int velocityX, int velocityY) {
        SaveSceneBannerLayoutManager layoutManager = (SaveSceneBannerLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return false;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            return false;
        }
        if (!layoutManager.isInfinite()
                && (layoutManager.offset == layoutManager.getMinOffset() || layoutManager.offset == layoutManager.getMaxOffset())) {
            return false;
        }

        int minFlingVelocity = recyclerView.getMinFlingVelocity();
        // Unbounded limits let the Scroller compute the full fling distance from position 0; only
        // its final value is used.
        scroller.fling(0, 0, velocityX, velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE,
                Integer.MIN_VALUE, Integer.MAX_VALUE);
        if (layoutManager.orientation == LinearLayoutManager.VERTICAL && Math.abs(velocityY) > minFlingVelocity) {
            int currentPosition = layoutManager.getCurrentPosition();
            // Converts distance to pages with truncation: a final Y of 1500 with itemInterval 300
            // and ratio 1 moves 5 pages, backward for a reversed layout.
            int fling = (int) (scroller.getFinalY() / layoutManager.itemInterval / layoutManager.getDistanceRatio());

            if (layoutManager.getReverseLayout()) {
                recyclerView.smoothScrollToPosition(currentPosition - fling);
            } else {
                recyclerView.smoothScrollToPosition(currentPosition + fling);
            }
            return true;
        }

        if (layoutManager.orientation == LinearLayoutManager.HORIZONTAL && Math.abs(velocityX) > minFlingVelocity) {
            int currentPosition = layoutManager.getCurrentPosition();
            int fling = (int) (scroller.getFinalX() / layoutManager.itemInterval / layoutManager.getDistanceRatio());

            if (layoutManager.getReverseLayout()) {
                recyclerView.smoothScrollToPosition(currentPosition - fling);
            } else {
                recyclerView.smoothScrollToPosition(currentPosition + fling);
            }
            return true;
        }
        // Reached when the velocity along the layout axis is not above the minimum; the fling is
        // still reported as handled, so no whole-page scroll starts from it.
        return true;
    }


    /**
     * The layout manager must be set before this call; otherwise the view is stored, but no
     * listeners are registered and no Scroller is created.
     */
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) {
        if (this.recyclerView == recyclerView) {
            return; // nothing to do
        }
        if (this.recyclerView != null) {
            detachFromRecyclerView();
        }
        this.recyclerView = recyclerView;
        if (this.recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
            if (!(layoutManager instanceof SaveSceneBannerLayoutManager)) {
                return;
            }
            registerListeners();
            scroller = new Scroller(this.recyclerView.getContext(),
                    new DecelerateInterpolator());
            snapToCurrent((SaveSceneBannerLayoutManager) layoutManager, ((SaveSceneBannerLayoutManager) layoutManager).onPageChangeListener);
        }
    }


    void snapToCurrent(SaveSceneBannerLayoutManager layoutManager,
                       SaveSceneBannerLayoutManager.OnPageChangeListener listener) {
        // onPageSelected is sent at once with the current position, before the smooth scroll ends;
        // a zero offset clears snapping here because no scroll will follow to clear it.
        int toScroll = layoutManager.getOffsetToCenter();
        if (toScroll != 0) {
            if(layoutManager.getOrientation() == LinearLayoutManager.VERTICAL){
                recyclerView.smoothScrollBy(0, toScroll);
            } else {
                recyclerView.smoothScrollBy(toScroll, 0);
            }
        } else {
            snapping = false;
        }
        if (listener != null) {
            listener.onPageSelected(layoutManager.getCurrentPosition());
        }
    }

    void registerListeners() {
        // Throws if any fling listener is already set on the view, including this helper from an
        // earlier registration.
        if (recyclerView.getOnFlingListener() != null) {
            throw new IllegalStateException("An instance of OnFlingListener already set.");
        }
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setOnFlingListener(this);
    }

    /**
     * Deregister the {@link RecyclerView.OnScrollListener} and {@link RecyclerView.OnFlingListener}.
     */
    void detachFromRecyclerView() {
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.setOnFlingListener(null);
    }
}
