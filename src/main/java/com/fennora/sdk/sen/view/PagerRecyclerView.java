/*
 * Lays out items horizontally and, when pager mode is on, lets a PagerSnapHelper settle each fling
 * on one item. A scroll listener feeds the registered listeners: every scroll step reports the
 * leftmost item and its offset, and every state change is forwarded. When scrolling stops, the
 * snapped item becomes the selected page. mCurrentPosition holds the last selected page, so
 * settling again on it is not reported twice.
 */
package com.fennora.sdk.sen.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal RecyclerView that, as a pager, settles one page at a time and tells its listeners
 * which page is selected.
 */
public class PagerRecyclerView extends RecyclerView {
    private final List<OnPageChangedListener> pageListeners = new ArrayList<OnPageChangedListener>();
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private boolean pager = false;
    private int mCurrentPosition = -1;

    public interface OnPageChangedListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public PagerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                for (OnPageChangedListener listener : pageListeners) {
                    listener.onPageScrollStateChanged(newState);
                }
                // Selection is decided only once scrolling is idle, so a drag that passes several
                // pages reports only the page where it settles.
                if (newState == SCROLL_STATE_IDLE) {
                    selectSnappedPage();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Child 0 of the layout manager is the leftmost laid-out item in this non-reversed
                // horizontal layout.
                View first = getLayoutManager().getChildAt(0);
                // Guards against having no children and against dividing by a zero width, which
                // would give NaN or infinity.
                if (first == null || first.getWidth() == 0) {
                    return;
                }
                int position = getChildAdapterPosition(first);
                for (OnPageChangedListener listener : pageListeners) {
                    // The offset is the share of the item scrolled past: a width of 1080 with left
                    // at -270 gives an offset of 0.25 and 270 pixels.
                    listener.onPageScrolled(position, -first.getLeft() / (float) first.getWidth(), -first.getLeft());
                }
            }
        });
    }

    public void setPager(boolean pager) {
        if (pager == this.pager) {
            return;
        }
        this.pager = pager;
        // Attaching null detaches the helper, so flings no longer snap; the early return avoids
        // detaching and reattaching on repeat calls.
        snapHelper.attachToRecyclerView(pager ? this : null);
    }

    public void addOnPageChangedListener(OnPageChangedListener listener) {
        pageListeners.add(listener);
    }

    public void setCurrentItem(int position) {
        // Jumps without animation and reports the page even when it is already selected, unlike
        // settling after a scroll.
        scrollToPosition(position);
        mCurrentPosition = position;
        for (OnPageChangedListener listener : pageListeners) {
            listener.onPageSelected(position);
        }
    }

    /** The selected page, -1 before any page was selected. */
    public int getmCurrentPosition() {
        return mCurrentPosition;
    }

    private void selectSnappedPage() {
        View snapped = snapHelper.findSnapView(getLayoutManager());
        // NO_POSITION when no snap view is found or its adapter position is unknown; nothing is
        // reported then.
        int position = snapped == null ? NO_POSITION : getChildAdapterPosition(snapped);
        // Reports only a change, so the already selected page is not announced again after a small
        // drag back.
        if (position != NO_POSITION && position != mCurrentPosition) {
            mCurrentPosition = position;
            for (OnPageChangedListener listener : pageListeners) {
                listener.onPageSelected(position);
            }
        }
    }
}
