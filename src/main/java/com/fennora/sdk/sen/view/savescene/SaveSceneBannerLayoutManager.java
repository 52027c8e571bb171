/*
 * Positions a RecyclerView's pages by one float offset rather than by child positions: offset
 * counts pixels along the row, so page index i sits centred when offset equals i times
 * itemInterval. Scrolls and scrollToPosition only change offset; layoutPages then rebuilds the
 * five pages around getCurrentIndex on every call and scales each by its distance from the centre.
 * itemInterval must be measured by onLayoutChildren before the index maths gives nonzero results,
 * and with infinite set every index is mapped back to an adapter position by modulo.
 */
package com.fennora.sdk.sen.view.savescene;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the carousel's pages out in one row (or column) around the centre: the page nearest the
 * centre is scaled up by centerScale, the others shrink with their distance. Scrolling moves an
 * offset (moveSpeed times the finger's distance); with infinite set, the pages repeat endlessly.
 */
public class SaveSceneBannerLayoutManager extends RecyclerView.LayoutManager {
    /** Pages laid out on each side of the centre one. */
    private static final int SIDE_PAGES = 2;

    /**
     * Either LinearLayoutManager.HORIZONTAL or VERTICAL; it picks the scroll axis and the axis the
     * shift is applied on.
     */
    int orientation;
    /**
     * Pixels along the row in offset units; kept within 0..getMaxOffset unless infinite, where it
     * may also go negative or past the end.
     */
    float offset;
    /**
     * Distance between neighbouring page centres: the first page's decorated size plus itemSpace,
     * 0 until the first layout measures it. Example: 300 px pages with itemSpace 20 give 320.
     */
    int itemInterval;
    OnPageChangeListener onPageChangeListener;

    private int itemSpace;
    private float centerScale = 1f;
    private float moveSpeed = 1f;
    private boolean infinite = false;

    public interface OnPageChangeListener {
        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public SaveSceneBannerLayoutManager(Context context, int orientation) {
        this.orientation = orientation;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.onPageChangeListener = listener;
    }

    public void setItemSpace(int itemSpace) {
        this.itemSpace = itemSpace;
        requestLayout();
    }

    public void setCenterScale(float centerScale) {
        this.centerScale = centerScale;
        requestLayout();
    }

    public void setMoveSpeed(float moveSpeed) {
        // No relayout here: the speed is read only by getDistanceRatio, on the next scroll or
        // smooth scroll.
        this.moveSpeed = moveSpeed;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        // The old offset was measured along the other axis, so scrolling restarts at page 0.
        offset = 0;
        requestLayout();
    }

    public int getOrientation() {
        return orientation;
    }

    public void setInfinite(boolean infinite) {
        this.infinite = infinite;
        requestLayout();
    }

    public boolean isInfinite() {
        return infinite;
    }

    public boolean getReverseLayout() {
        return false;
    }

    /** How far the offset moves per pixel scrolled. */
    public float getDistanceRatio() {
        // Offset units per scrolled pixel. Example: moveSpeed 2 gives 0.5, so a 100 px drag moves
        // the offset by 50; moveSpeed 0 yields Float.MAX_VALUE instead of dividing by zero.
        return moveSpeed == 0 ? Float.MAX_VALUE : 1f / moveSpeed;
    }

    public float getMinOffset() {
        return 0;
    }

    public float getMaxOffset() {
        // Offset that centres the last page; an empty adapter gives 0 rather than a negative
        // bound. Example: 4 pages at 320 give 960.
        return Math.max(0, getItemCount() - 1) * itemInterval;
    }

    public int getScrollOffset() {
        return (int) offset;
    }

    /** The page at the centre counted along the row, which goes past the page count when infinite. */
    public int getCurrentIndex() {
        // Rounds to the nearest page, so the centre switches halfway between two pages. Example:
        // offset 470 at interval 320 is 1.47, index 1; 490 becomes index 2.
        return itemInterval == 0 ? 0 : Math.round(offset / itemInterval);
    }

    /** The adapter position of the page at the centre. */
    public int getCurrentPosition() {
        int count = getItemCount();
        // The double modulo keeps negative indices in range: with 5 pages, index -3 gives (-3 + 5)
        // % 5 = 2, and index 12 also gives 2.
        return count == 0 ? 0 : ((getCurrentIndex() % count) + count) % count;
    }

    /** The pixels to scroll so that the centre page sits exactly at the centre. */
    public int getOffsetToCenter() {
        // Converts the remaining offset gap back to pixels. Example: interval 320, offset 300,
        // moveSpeed 1: index 1, so (320 - 300) / 1 = 20 px; a negative result means scrolling
        // back.
        return (int) ((getCurrentIndex() * itemInterval - offset) / getDistanceRatio());
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == LinearLayoutManager.HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == LinearLayoutManager.VERTICAL;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Nothing to show: every view is dropped and offset reset so a later refill starts at page
        // 0.
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            offset = 0;
            return;
        }
        // Measured only once, from adapter position 0; every page is spaced by this size.
        if (itemInterval == 0) {
            View first = recycler.getViewForPosition(0);
            measureChildWithMargins(first, 0, 0);
            int size = orientation == LinearLayoutManager.HORIZONTAL ? getDecoratedMeasuredWidth(first)
                    : getDecoratedMeasuredHeight(first);
            itemInterval = size + itemSpace;
            // The measuring view was never added, so it goes straight back to the pool.
            recycler.recycleView(first);
        }
        if (!infinite) {
            // Clamped after a data change so a shrunken adapter cannot leave offset beyond its
            // last page.
            offset = Math.max(getMinOffset(), Math.min(offset, getMaxOffset()));
        }
        layoutPages(recycler);
    }

    private void layoutPages(RecyclerView.Recycler recycler) {
        // Every layout starts by scrapping all attached views; those requested again below come
        // back from the scrap, the rest are recycled at the end.
        detachAndScrapAttachedViews(recycler);
        int count = getItemCount();
        int center = getCurrentIndex();
        for (int index = center - SIDE_PAGES; index <= center + SIDE_PAGES; index++) {
            // Infinite rows wrap by modulo (index -1 of 3 pages is position 2); otherwise indices
            // outside the adapter are skipped, so the first page has no neighbours before it.
            int position = infinite ? ((index % count) + count) % count : index;
            if (position < 0 || position >= count) {
                continue;
            }
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int width = getDecoratedMeasuredWidth(view);
            int height = getDecoratedMeasuredHeight(view);
            // Signed pixel distance of this page from the centre; the page whose index equals
            // offset / itemInterval lands at 0.
            float shift = index * itemInterval - offset;
            // Every page is first centred in the parent on both axes, then moved by shift along
            // the scroll axis only.
            int left = (getWidth() - width) / 2;
            int top = (getHeight() - height) / 2;
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                left += (int) shift;
            } else {
                top += (int) shift;
            }
            layoutDecoratedWithMargins(view, left, top, left + width, top + height);
            // Fraction of one interval away from the centre, capped at 1; with no interval
            // measured it counts as far away. Example: centerScale 1.2 and a shift of half an
            // interval give distance 0.5 and scale 1.1; at one interval or more the scale is 1.
            float distance = itemInterval == 0 ? 1f : Math.min(1f, Math.abs(shift) / itemInterval);
            float scale = 1f + (centerScale - 1f) * (1f - distance);
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
        // Views still in the scrap were not reused by this pass. The list is copied first because
        // recycling a view takes it out of the scrap list being walked.
        List<RecyclerView.ViewHolder> unused = new ArrayList<RecyclerView.ViewHolder>(recycler.getScrapList());
        for (RecyclerView.ViewHolder holder : unused) {
            removeDetachedView(holder.itemView);
            recycler.recycleView(holder.itemView);
        }
    }

    @Override
    public View findViewByPosition(int position) {
        // With infinite set and few pages, the same adapter position can be laid out twice among
        // the five slots; the copy nearest the centre is returned, null when none is attached.
        View nearest = null;
        float nearestDistance = Float.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (getPosition(child) != position) {
                continue;
            }
            float distance = orientation == LinearLayoutManager.HORIZONTAL
                    ? Math.abs(child.getLeft() + child.getWidth() / 2f - getWidth() / 2f)
                    : Math.abs(child.getTop() + child.getHeight() / 2f - getHeight() / 2f);
            if (distance < nearestDistance) {
                nearest = child;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler);
    }

    private int scrollBy(int pixels, RecyclerView.Recycler recycler) {
        // No children means no layout yet, and itemInterval may still be 0, so nothing is
        // consumed.
        if (getChildCount() == 0 || pixels == 0) {
            return 0;
        }
        float target = offset + pixels * getDistanceRatio();
        if (!infinite) {
            target = Math.max(getMinOffset(), Math.min(target, getMaxOffset()));
        }
        // Pixels actually used, converted back from offset units; at a clamped edge this is less
        // than requested, which tells RecyclerView the edge was reached. Example: offset 0, drag
        // -30 px: target clamps to 0 and 0 is consumed.
        int consumed = (int) ((target - offset) / getDistanceRatio());
        offset = target;
        layoutPages(recycler);
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        // Jumps without animation; the layout pass that follows rebuilds the pages around the new
        // offset.
        offset = targetIndex(position) * itemInterval;
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // The offset gap divided by the ratio gives the pixel distance; smoothScrollBy then feeds
        // it back through scrollBy, which multiplies by the same ratio.
        int pixels = (int) ((targetIndex(position) * itemInterval - offset) / getDistanceRatio());
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            recyclerView.smoothScrollBy(pixels, 0);
        } else {
            recyclerView.smoothScrollBy(0, pixels);
        }
    }

    /** The index along the row that shows position: past the last page it goes on to the next ones. */
    private int targetIndex(int position) {
        if (!infinite) {
            // Out-of-range positions clamp to the first or last page.
            return Math.max(0, Math.min(position, getItemCount() - 1));
        }
        // Moves by the difference in adapter positions from the current page. Example: 5 pages,
        // current index 12 (position 2): position 4 gives 14, position 0 gives 10.
        return getCurrentIndex() + position - getCurrentPosition();
    }
}
