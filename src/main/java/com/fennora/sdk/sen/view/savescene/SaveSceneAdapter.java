/*
 * Feeds a banner RecyclerView with offer cards, sizing each card from the screen and filling it
 * with the cover, title and star image of one offer. The constructor copies each offer's cover
 * URL, online URL, title and rating into parallel lists. Binding reads those lists at the position
 * wrapped by the number of covers. Binding also needs onAttachedToRecyclerView to have stored the
 * RecyclerView, whose layout manager must be a SaveSceneBannerLayoutManager. It records bound
 * positions to compute a viewed-item count sent to ImpressionDataBuilder, and passes throttled
 * clicks to the listener set by setOnItemClickListener.
 */
package com.fennora.sdk.sen.view.savescene;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennora.sdk.R;
import com.fennora.sdk.offer.AdOffer;
import com.fennora.sdk.offer.Offer;
import com.fennora.sdk.sen.DialogHelper;
import com.fennora.sdk.sen.ImpressionDataBuilder;
import com.fennora.sdk.sen.videob.ScreenUtils;
import com.fennora.sdk.sen.view.RoundImageView;
import com.fennora.sdk.utils.ThrottledClickListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SaveSceneAdapter extends RecyclerView.Adapter<SaveSceneAdapter.ItemViewHolder> {

    private Context context;
    private ArrayList<AdOffer> items = new ArrayList<>();

    private List<String> coverUrls;
    private List<String> onlineUrls;
    private List<String> titles;
    private List<String> ratings;

    /**
     * Highest count reported so far for lists of five or more offers; it only grows.
     */
    private int maxPosition;
    private boolean compactMode;

    /**
     * Set per adapter, so the view type RecyclerView passes to onCreateViewHolder has no effect on
     * sizing.
     */
    private int viewType;

    private SaveSceneBannerView.OnIndicatorChangeListener itemClickListener;


    public SaveSceneAdapter(Context context, ArrayList<AdOffer> items, int viewType) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        this.items = items;
        this.viewType = viewType;
        initData();
    }

    /**
     * Builds four lists parallel to the offers, one value (empty or not) per offer, so an index
     * reads one offer in each. A null items list leaves all four empty.
     */
    private void initData() {
        coverUrls = new ArrayList<>();
        onlineUrls = new ArrayList<>();
        titles = new ArrayList<>();
        ratings = new ArrayList<>();
        if (items == null) return;
        for (AdOffer offer : items) {
            Offer item = offer.getOffer();
            String coverUrl = item.getIgeVideoCoverUrl();
            coverUrls.add(coverUrl);

            String onlineUrl = item.getIgeOnlineUrl();
            onlineUrls.add(onlineUrl);

            String title = item.getWallTitle();
            titles.add(title);

            String rating = item.getWallRate();
            ratings.add(rating);
        }
    }

    /**
     * Set in onAttachedToRecyclerView; binding reads its layout manager, so the adapter must be
     * attached before any bind.
     */
    private RecyclerView recyclerView;

    public void setOnItemClickListener(SaveSceneBannerView.OnIndicatorChangeListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public ItemViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
        ItemViewHolder holder = new ItemViewHolder(view);
        return holder;
    }

    public void bindItemViewHolder(ItemViewHolder holder, int position) {
        if (coverUrls == null || coverUrls.isEmpty()) return;
        // Position wraps around the cover list, e.g. 5 covers and position 7 give index 2. titles
        // and ratings are read at the same index, as they are parallel to it.
        final int pos = position % coverUrls.size();
        String coverUrl = coverUrls.get(pos);
        ImageView coverView = holder.cover;
        coverView.setVisibility(View.VISIBLE);
        // 加载封面图
        Log.i("SaveSceneBannerView", "onBindViewHolder: " + position);
        DialogHelper.loadCoverImage(coverView.getContext(), coverUrl, coverView, "local_recover");
        holder.titleView.setText(titles.get(pos));
        setRating(ratings.get(pos), holder.starView);
        // 点击事件
        holder.itemView.setOnClickListener(new ThrottledClickListener(2000) {
            @Override
            public void onDebouncedClick(View v) {
                // The view tag, when set, must be an Integer giving the open type, and with no tag
                // the listener gets 0; the wrapped index pos is reported, not the adapter
                // position.
                int sdkDestOpenType = 0;
                if (v.getTag() != null) {
                    sdkDestOpenType = (int) v.getTag();
                }
                if (itemClickListener != null) {
                    itemClickListener.onIndicatorChanged(pos, sdkDestOpenType);
                }
            }
        });
        // A set, so rebinding a position after scrolling back adds nothing; it is never cleared
        // here, so the counts below cover every position bound since creation.
        boundPositions.add(position);
        int count = 0;
        int currentIndex = ((SaveSceneBannerLayoutManager) this.recyclerView.getLayoutManager()).getCurrentIndex();
        // Five or more offers: three past the current index, never below the earlier maximum, e.g.
        // index 2 after a maximum of 4 gives 5. Four offers: bound positions, less one while the
        // scroll offset is not positive, e.g. 4 bound at offset 0 give 3. Three or fewer: bound
        // positions as they are.
        if (items != null && items.size() >= 5) {
            count = Math.max(3 + currentIndex, maxPosition);
            maxPosition = count;
        } else if (items != null && items.size() == 4) {
            if (((SaveSceneBannerLayoutManager) this.recyclerView.getLayoutManager()).getScrollOffset() > 0) {
                count = boundPositions.size();
            } else {
                count = boundPositions.size() - 1;
            }
        } else if (items != null && items.size() <= 3) {
            count = boundPositions.size();
        }
        ImpressionDataBuilder.setRecoverListViewCount(coverView.getContext(), count);
    }

    /**
     * 5 or more shows the full star and 4.5 up to 5 the half star, e.g. 4.7 half and 4.2 empty; an
     * unparsable string stays 0 and shows empty; an empty string or missing view changes nothing,
     * so a recycled holder keeps its old star.
     */
    private void setRating(String s, ImageView starView) {
        if (TextUtils.isEmpty(s) || starView == null) return;
        float rating = 0;
        try {
            rating = Float.parseFloat(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rating > 4f) {
            if (rating >= 5) {
                starView.setImageResource(R.drawable.sdk_star_full);
            } else if (rating >= 4.5) {
                starView.setImageResource(R.drawable.sdk_star_half);
            } else {
                starView.setImageResource(R.drawable.sdk_star_empty);
            }
        } else {
            starView.setImageResource(R.drawable.sdk_star_empty);
        }
    }

    private Set<Integer> boundPositions = new HashSet<>();

    /**
     * Indexes the raw list, not wrapped as in binding; a position at or past the end gives null.
     */
    public String getOnlineUrl(int pos) {
        if (onlineUrls == null || pos >= onlineUrls.size()) return null;
        return onlineUrls.get(pos);
    }

    public AdOffer getItem(int pos) {
        if (items == null || pos >= items.size()) return null;
        return items.get(pos);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Sizes the card once at creation from the full display size, so all cards of one adapter come
     * out the same size.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        RoundImageView cover;
        RelativeLayout cardView;
        FrameLayout layoutContainer;
        FrameLayout imageContainer;
        TextView titleView;
        ImageView starView;

        ItemViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.image);
            cardView = itemView.findViewById(R.id.cardview);
            layoutContainer = itemView.findViewById(R.id.layoutContainer);
            imageContainer = itemView.findViewById(R.id.fl_image_container);
            titleView = itemView.findViewById(R.id.tv_title);
            starView = itemView.findViewById(R.id.iv_start4);
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            // 0：按屏幕宽度横向排列，1：按屏幕高度竖向排列
            if (viewType == 0){
                // 3.7 cards across the width less two 10 dp margins and 40 px, e.g. 1080 px at 3x
                // density: (1080 - 60 - 40) / 3.7 gives 264 px wide and a 16:9 cover 148 px high.
                int dp = (int) (((outMetrics.widthPixels - (ScreenUtils.dpToPx(itemView.getContext(), 10) * 2) - 40) / 3.7));
                cardView.getLayoutParams().width = dp;
                cover.getLayoutParams().height = (int)(dp * 9 / 16f);
                layoutContainer.getLayoutParams().height = (int)(dp * 9 / 16f);
            } else if (viewType == 1){
                // Same split along the height; the cover takes the card height less 50 px at 16:9,
                // e.g. a 300 px card gives a 250 px high, 444 px wide cover.
                int height = outMetrics.heightPixels - (ScreenUtils.dpToPx(itemView.getContext(), 10) * 2) - 40;
                // Read when the holder is built, so setCompactMode must be called before holders
                // are created to affect them.
                if (compactMode) {
                    height -= ScreenUtils.dpToPx(itemView.getContext(), 28f);
                }
                int dp = (int) (height / 3.7);
                cardView.getLayoutParams().height = dp;

                cover.getLayoutParams().height = (dp - 50);
                layoutContainer.getLayoutParams().height = (dp - 50);

                cover.getLayoutParams().width = (int)((dp - 50) * 16 / 9f);
                layoutContainer.getLayoutParams().width= (int)((dp - 50) * 16 / 9f);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    // compactMode：竖向排列时是否额外扣除 28dp 的高度
    public void setCompactMode(boolean compactMode) {
        this.compactMode = compactMode;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            bindItemViewHolder(holder, position);
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }
}
