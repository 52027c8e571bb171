/*
 * Calls a load-more callback when a RecyclerView stops scrolling with its content at the bottom.
 */
package com.fennora.sdk.utils;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

public class LoadMoreScrollListener {

    private RecyclerView recyclerView;
    private boolean enabled = true;
    private LoadMoreListener listener;

    public LoadMoreScrollListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setOnLoadMoreListener(LoadMoreListener listener){
        this.listener = listener;
        // Each call adds another scroll listener, so calling it twice reports each stop at the
        // bottom twice.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE && isAtBottom(LoadMoreScrollListener.this.recyclerView) && enabled){
                    if (LoadMoreScrollListener.this.listener != null) {
                        LoadMoreScrollListener.this.listener.onLoadMore();
                    }
                }
            }

        });
    }

    // 没有滚动条的，也调用加载更多
    private boolean isAtBottom(RecyclerView recyclerView) {
        if (recyclerView == null) return false;
        // Extent plus offset reaching the range means the end is shown, e.g. 1000 + 500 against
        // 1500; content shorter than the view has offset 0 and an extent at least the range.
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange()) {
            return true;
        }

        return false;
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }
}
