/*
 * Shows offers as a scaled, snapping carousel with dot indicators and plays a video for the
 * selected page. The constructor builds a RecyclerView driven by SaveSceneBannerLayoutManager and
 * SnapFlingHelper, plus a second RecyclerView of dots fed by IndicatorAdapter. When a page is
 * selected, the previous page's cover is restored and the shared VideoPlayer is attached to the
 * new page's container, playing a verified local file or the adapter's online url. Auto scroll is
 * a self-reposting Handler message gated by setPlaying, which touch, attach, detach and window
 * visibility toggle, and which does nothing until setAdapter has run. onDraw paints a black band
 * behind the title area unless the background is disabled.
 */
package com.fennora.sdk.sen.view.savescene;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fennora.sdk.R;
import com.fennora.sdk.offer.AdOffer;
import com.fennora.sdk.offer.Offer;
import com.fennora.sdk.sen.ImpressionDataBuilder;
import com.fennora.sdk.sen.OfferManager;
import com.fennora.sdk.sen.videob.cache.VideoCache;
import com.fennora.sdk.sen.videob.config.PlayerConfig;
import com.fennora.sdk.sen.videob.config.PlayerEnvironment;
import com.fennora.sdk.sen.videob.event.OnPlayerEventListener;
import com.fennora.sdk.sen.videob.player.VideoPlayer;
import com.fennora.sdk.sen.videob.source.DataSource;
import com.fennora.sdk.utils.FileChecker;
import com.fennora.sdk.utils.SenLogger;

public class SaveSceneBannerView extends FrameLayout {
    private final String TAG = "SaveSceneBannerView";
    /**
     * Message id of the auto scroll message
     */
    private int autoPlayMessage = 1000;
    private RecyclerView recyclerView;
    private SaveSceneBannerLayoutManager layoutManager;
    private RecyclerView indicatorView;
    private boolean showIndicator;
    private int indicatorMargin;
    private Drawable selectedIndicator;
    private Drawable normalIndicator;
    private IndicatorAdapter indicatorAdapter;
    private int autoPlayInterval;
    /**
     * Set true only at the end of setAdapter; until then setPlaying ignores every call, so no auto
     * scroll runs without data.
     */
    private boolean adapterReady;
    /**
     * Starts at 1 so the indicator list has one dot before setAdapter replaces it with the
     * adapter's count, which is read once there.
     */
    private int itemCount = 1;
    /**
     * Layout position of the page in view; auto scroll increments it without wrapping, and
     * updateIndicator maps it back with modulo itemCount.
     */
    private int currentPosition;
    /**
     * True after setPlaying(true) has posted the auto scroll message, so repeated calls do not
     * start a second chain.
     */
    private boolean playing = false;
    private boolean autoPlaying = true;
    /**
     * Read from the attribute, then overwritten in initAttributes from the device orientation;
     * onDraw and the indicator list use this value.
     */
    private int orientation;
    private Paint paint;
    private boolean disableDrawBackground;
    /**
     * Top of the reference card, cached by onDraw on its first draw where it is positive.
     */
    private int topOffset;
    /**
     * The pair of bounds along the current orientation is recorded on one draw and, once nonzero,
     * forces later layout sizes back to that span.
     */
    private int topBound;
    private int bottomBound;
    private int leftBound;
    private int rightBound;
    int itemSpace;
    float centerScale;
    float moveSpeed;
    /**
     * Counts drags across all pages for the impression report; it starts at zero for each
     * instance.
     */
    private int switchCount;
    /**
     * Recover flag of the selected page's offer; only a value above zero starts its video.
     */
    private int recoverFlag;
    /**
     * -1 means no page selected yet; previousSelectedPosition lets onPageSelected restore the
     * cover of the page being left.
     */
    private int selectedPosition = -1;
    private int previousSelectedPosition = -1;

    public SaveSceneBannerView(Context context) {
        this(context, null);
    }

    public SaveSceneBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SaveSceneBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Reads the styled attributes with defaults (4000 ms interval, item space 20, center scale
     * 1.2, move speed 1), then builds the child views. The page listener is set on the layout
     * manager before SnapFlingHelper is attached, because attaching snaps at once and reports
     * onPageSelected through that listener; the helper also needs the layout manager already set,
     * or it registers nothing.
     */
    protected void initAttributes(final Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SaveSceneBannerView);
        showIndicator = ta.getBoolean(R.styleable.SaveSceneBannerView_showIndicator, true);
        autoPlayInterval = ta.getInt(R.styleable.SaveSceneBannerView_interval, 4000);
        autoPlaying = ta.getBoolean(R.styleable.SaveSceneBannerView_autoPlaying, true);
        disableDrawBackground = ta.getBoolean(R.styleable.SaveSceneBannerView_disableDrawBackground, false);
        itemSpace = ta.getInt(R.styleable.SaveSceneBannerView_itemSpace, 20);
        centerScale = ta.getFloat(R.styleable.SaveSceneBannerView_centerScale, 1.2f);
        moveSpeed = ta.getFloat(R.styleable.SaveSceneBannerView_moveSpeed, 1f);
        // Both indicators are always null when the constructor reaches here, so the default 5 dp
        // oval dots are built: red for the selected page, gray otherwise.
        if (this.selectedIndicator == null) {
            GradientDrawable shapeDrawable = new GradientDrawable();
            shapeDrawable.setShape(GradientDrawable.OVAL);
            shapeDrawable.setColor(Color.RED);
            shapeDrawable.setSize(this.dp2px(5), this.dp2px(5));
            // Integer division: at density 3.0 a 15 px dot gets a 7 px radius.
            shapeDrawable.setCornerRadius(this.dp2px(5) / 2);
            this.selectedIndicator = new LayerDrawable(new Drawable[]{shapeDrawable});
        }

        if (this.normalIndicator == null) {
            GradientDrawable shapeDrawable = new GradientDrawable();
            shapeDrawable.setShape(GradientDrawable.OVAL);
            shapeDrawable.setColor(Color.GRAY);
            shapeDrawable.setSize(this.dp2px(5), this.dp2px(5));
            shapeDrawable.setCornerRadius(this.dp2px(5) / 2);
            this.normalIndicator = new LayerDrawable(new Drawable[]{shapeDrawable});
        }
        this.indicatorMargin = this.dp2px(4);
        int indicatorMarginLeft = this.dp2px(16);
        int indicatorMarginRight = this.dp2px(0);
        int indicatorMarginBottom = this.dp2px(11);
        int indicatorGravity = Gravity.START;
        // The attribute is reduced to 0 or 1, but the next statement replaces it: portrait gives
        // HORIZONTAL, any other configuration VERTICAL.
        this.orientation = ta.getInt(R.styleable.SaveSceneBannerView_orientation, 0) == 0 ? 0 : 1;
        ta.recycle();

        orientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ?
                LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL;

        recyclerView = new RecyclerView(context);
        LayoutParams rcvParms = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.addView(recyclerView, rcvParms);
        this.layoutManager = new SaveSceneBannerLayoutManager(this.getContext(), this.orientation);
        layoutManager.setItemSpace(itemSpace);
        layoutManager.setCenterScale(centerScale);
        layoutManager.setMoveSpeed(moveSpeed);

        // Drives video playback per page; SnapFlingHelper calls it both on attach and after each
        // snap.
        layoutManager.setOnPageChangeListener(new SaveSceneBannerLayoutManager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Log.i("SaveSceneBannerView", "onPageSelected: " + position);
                // Registers the listener again on every selection, which covers the case where
                // initPlayer threw before registering it.
                if (PlayerEnvironment.isInitialized()) {
                    VideoPlayer.getInstance().setOnPlayerEventListener(playerListener);
                }

                selectedPosition = position;
                // The previous page's view may have been recycled or moved off screen, in which
                // case its cover is left as is; otherwise the cover is shown and the video view is
                // removed from its container.
                if (previousSelectedPosition > -1 && recyclerView.getAdapter() != null) {
                    SaveSceneAdapter.ItemViewHolder holder = getIndicatorHolder(previousSelectedPosition);
                    if (holder != null && holder.cover != null && holder.layoutContainer != null) {
                        holder.cover.setVisibility(VISIBLE);
                        holder.layoutContainer.removeAllViews();
                    }
                }
                // Updated before the checks below so the next selection resets this page even if
                // no video starts on it.
                previousSelectedPosition = selectedPosition;

                SaveSceneAdapter adapter = (SaveSceneAdapter) recyclerView.getAdapter();
                SaveSceneAdapter.ItemViewHolder holder = getIndicatorHolder(position);

                // Every link must be present; on attach the adapter is still null, so nothing
                // plays.
                if (holder != null && adapter != null && adapter.getItem(position) != null && adapter.getItem(position).getOffer() != null) {
                    String videoUrl = getPageUrl(adapter, position);
                    recoverFlag = adapter.getItem(position).getOffer().getRecover_flag();
                    // Video starts only when the offer's flag is positive and a url was found;
                    // otherwise the cover stays visible.
                    if (recoverFlag > 0 && !TextUtils.isEmpty(videoUrl)) {
                        VideoPlayer.getInstance().setup(context, 2);
                        // The container is attached before play so rendering goes into the
                        // selected page; the cover is hidden later on EVENT_RENDER_START.
                        VideoPlayer.getInstance().attachContainer(holder.layoutContainer);
                        VideoPlayer.getInstance().play(new DataSource(videoUrl));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int position) {
                Log.i("tag", "onPageScrollStateChanged: " + position);
                // The argument is a RecyclerView scroll state. Only the start of a drag stops the
                // video and counts a slide; scrolls that start without a drag are not counted.
                if (position == RecyclerView.SCROLL_STATE_DRAGGING) {
                    VideoPlayer.getInstance().stop();
                    // 记录广告页的切换次数
                    ImpressionDataBuilder.setRecoverListSlideCount(getContext(), ++switchCount);
                }
            }
        });
        this.recyclerView.setLayoutManager(layoutManager);
        new SnapFlingHelper().attachToRecyclerView(this.recyclerView);
        this.setClipChildren(false);
        this.indicatorView = new RecyclerView(context);
        // The dots use the same orientation as the pages, so in landscape they stack vertically.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, orientation, false);
        this.indicatorView.setLayoutManager(linearLayoutManager);
        this.indicatorAdapter = new SaveSceneBannerView.IndicatorAdapter();
        this.indicatorView.setAdapter(indicatorAdapter);
        LayoutParams indicatorParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Dots sit at the bottom start corner, 16 dp from the start edge and 11 dp above the
        // bottom.
        indicatorParams.gravity = Gravity.BOTTOM | indicatorGravity;
        indicatorParams.setMargins(indicatorMarginLeft, 0, indicatorMarginRight, indicatorMarginBottom);
        this.addView(this.indicatorView, indicatorParams);
        if (!this.showIndicator) {
            this.indicatorView.setVisibility(GONE);
        }
        initPlayer();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.FILL);
        // An alpha of 0xCC gives about 80% opaque black behind the whole view; onDraw adds a fully
        // black band only in this mode.
        if (!disableDrawBackground) {
            setBackgroundColor(Color.parseColor("#CC000000"));
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }

        // Both impression counters restart at zero for each new banner.
        ImpressionDataBuilder.setRecoverListSlideCount(getContext(), 0);
        ImpressionDataBuilder.setRecoverListViewCount(getContext(), 0);
    }

    /**
     * Sets up the shared player environment, enables playback and caps the video cache at 100
     * entries. Any exception is swallowed, so construction continues without video.
     */
    private void initPlayer() {
        try {
            PlayerEnvironment.init(getContext());
            PlayerConfig.setEnabled(true);
            VideoCache.setConfig(new VideoCache.Config.Builder().setMaxCount(100).build());
            VideoPlayer.getInstance().setOnPlayerEventListener(playerListener);
        } catch (Exception e) {

        }
    }

    /**
     * 视频播放监听
     */
    OnPlayerEventListener playerListener = new OnPlayerEventListener() {
        // Field initializers run before the constructor body, so this listener already exists when
        // initAttributes reaches initPlayer.
        @Override
        public void onPlayerEvent(int event, Bundle bundle) {
            // A finished video restarts from 0, so the selected page loops until the player is
            // stopped or given another source.
            if (event == VideoPlayer.EVENT_PLAY_COMPLETE) {
                SenLogger.e(TAG, "onPlayerEvent PLAYER_EVENT_ON_PLAY_COMPLETE");
                // loop to play the video
                VideoPlayer.getInstance().replay(0);
            }

            if (event == VideoPlayer.EVENT_RENDER_START) {
                SenLogger.e(TAG, " start  PLAYER_EVENT_ON_VIDEO_RENDER_START ");
                // hide placeHolder corresponding to selected video
                SaveSceneAdapter.ItemViewHolder holder = getIndicatorHolder(selectedPosition);
                if (holder != null) {
                    holder.cover.setVisibility(GONE);
                }
            }
        }
    };

    /**
     * Get current ViewHolder based on given position
     */
    private SaveSceneAdapter.ItemViewHolder getIndicatorHolder(int position) {
        // Finds only views the layout manager currently has laid out, so off-screen or recycled
        // positions give null. The cast assumes the banner's adapter creates
        // SaveSceneAdapter.ItemViewHolder.
        if (layoutManager == null) {
            return null;
        }
        View view = layoutManager.findViewByPosition(position);
        if (view != null && recyclerView != null) {
            return (SaveSceneAdapter.ItemViewHolder) recyclerView.getChildViewHolder(view);
        }
        return null;
    }

    /**
     * Returns the local video file if it exists and matches its md5, else the adapter's url.
     */
    private String getPageUrl(SaveSceneAdapter adapter, int position) {
        // A missing offer or a failed md5 check falls back to adapter.getOnlineUrl; onPageSelected
        // skips playback when the chosen url is empty.
        AdOffer adOffer = adapter.getItem(position);
        Offer offer = null;
        if (adOffer != null) {
            offer = adOffer.getOffer();
        }
        boolean isExit = false;

        String localFilePath = null;
        if (offer != null) {
            localFilePath = OfferManager.getLocalFilePath(getContext(), offer, 6);
            isExit = FileChecker.verifyMd5(localFilePath, offer.getIgeLandscapeOffmd5());
        }
        if (isExit) {
            return localFilePath;
        } else {
            return adapter.getOnlineUrl(position);
        }
    }

    /**
     * Set default autoPlaying,only in Center And Loop mode
     *
     * @param autoPlaying true is scrollable
     */
    public void setAutoPlaying(boolean autoPlaying) {
        // setPlaying acts only while autoPlaying is true, so passing true here starts auto scroll
        // once an adapter is set.
        this.autoPlaying = autoPlaying;
        this.setPlaying(this.autoPlaying);
    }

    /**
     * Set default Indicator is show
     *
     * @param showIndicator true is show
     */
    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
        this.indicatorView.setVisibility(this.showIndicator ? VISIBLE : GONE);
    }

    /**
     * Set default Scale
     *
     * @param centerScale float
     */
    public void setCenterScale(float centerScale) {
        this.centerScale = centerScale;
        layoutManager.setCenterScale(centerScale);
    }

    /**
     * Set Horizontal or Vertical moveSpeed
     *
     * @param moveSpeed float
     */
    public void setMoveSpeed(float moveSpeed) {
        this.moveSpeed = moveSpeed;
        layoutManager.setMoveSpeed(moveSpeed);
    }

    /**
     * Set Horizontal or Vertical ItemSapce
     *
     * @param itemSpace int
     */
    public void setItemSpace(int itemSpace) {
        this.itemSpace = itemSpace;
        layoutManager.setItemSpace(itemSpace);
    }

    /**
     * Set auto move interval because of {@link #autoPlaying} is true
     *
     * @param duration mill second
     */
    public void setAutoPlayDuration(int duration) {
        // Affects messages posted after this call; a message already queued keeps its old delay.
        this.autoPlayInterval = duration;
    }

    /**
     * Set Horizontal or Vertical
     *
     * @param orientation int
     */

    public void setOrientation(int orientation) {
        // Changes only the layout manager; the orientation field, returned by getOrientation and
        // used by onDraw, keeps its value.
        layoutManager.setOrientation(orientation);
    }

    /**
     * Set is playing
     *
     * @param toPlaying true is playing
     */
    protected synchronized void setPlaying(boolean toPlaying) {
        // Acts only on a real change: starting posts the first delayed message, stopping removes
        // queued ones. Synchronized on this view, as is updateIndicator.
        if (autoPlaying && adapterReady) {
            if (!playing && toPlaying) {
                autoPlayHandler.sendEmptyMessageDelayed(autoPlayMessage, autoPlayInterval);
                playing = true;
            } else if (playing && !toPlaying) {
                autoPlayHandler.removeMessages(autoPlayMessage);
                playing = false;
            }
        }
    }

    /**
     * Set current Adapter
     *
     * @param adapter Adapter
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        // adapterReady stays false until the scroll listener is in place, so setPlaying calls made
        // before that point do nothing; playing starts once it is.
        adapterReady = false;
        this.recyclerView.setAdapter(adapter);
        // The count is read once; the dots and the infinite mode do not follow later changes to
        // the adapter.
        this.itemCount = adapter.getItemCount();
        this.indicatorAdapter.notifyDataSetChanged();
        // Two items, for example, give a finite banner that stops at its ends, where
        // SnapFlingHelper leaves flings to RecyclerView.
        this.layoutManager.setInfinite(this.itemCount >= 3);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only horizontal movement pauses auto scroll here.
                if (dx != 0) {
                    setPlaying(false);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Syncs currentPosition with where the user left the pages, so the handler's
                // position check passes on its next run.
                int position = layoutManager.getCurrentPosition();
                Log.d("xxx", "onScrollStateChanged");
                if (currentPosition != position) {
                    currentPosition = position;
                }

                // Auto scroll resumes once the pages come to rest, after drags as well as after
                // its own smooth scrolls.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    setPlaying(true);
                }
                SaveSceneBannerView.this.updateIndicator();
            }
        });
        this.adapterReady = true;
        this.setPlaying(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Pauses on touch down and resumes on up or cancel before passing the event on, so
        // children still receive every event.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.setPlaying(false);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                this.setPlaying(true);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts auto scroll on reattach; setPlaying ignores this while no adapter is set.
        this.setPlaying(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.setPlaying(false);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            this.setPlaying(true);
        } else {
            this.setPlaying(false);
        }
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * One ImageView dot per item; the whole list is rebound on each change, and only the dot at
     * selectedIndex gets the selected drawable.
     */
    protected class IndicatorAdapter extends RecyclerView.Adapter {
        int selectedIndex = 0;

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(SaveSceneBannerView.this.getContext());
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // An indicatorMargin of 4 dp on every side puts 8 dp between neighboring dots.
            params.setMargins(indicatorMargin, indicatorMargin, indicatorMargin, indicatorMargin);

            imageView.setLayoutParams(params);
            return new RecyclerView.ViewHolder(imageView) {
            };
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ImageView) holder.itemView).setImageDrawable(position == this.selectedIndex ? selectedIndicator : normalIndicator);
        }

        @Override
        public int getItemCount() {
            // Shares the banner's itemCount, so it shows one dot before an adapter is set.
            return itemCount;
        }
    }

    public interface OnIndicatorChangeListener {
        void onIndicatorChanged(int currentPosition, int valuePosition);
    }

    /**
     * Auto scroll to next item
     */
    protected Handler autoPlayHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Each run advances one page and reposts itself, forming the auto scroll chain.
            // Example: currentPosition 4 scrolls to 5 and, with 3 items, marks dot 2.
            if (msg.what == autoPlayMessage) {

                // If the layout manager reports another page, the stored position is stale, so it
                // returns without scrolling or posting the next step.
                if (currentPosition != SaveSceneBannerView.this.layoutManager.getCurrentPosition()) {
                    return false;
                }
                ++currentPosition;
                recyclerView.smoothScrollToPosition(currentPosition);

                autoPlayHandler.sendEmptyMessageDelayed(autoPlayMessage, autoPlayInterval);
                SaveSceneBannerView.this.updateIndicator();
            }
            return false;
        }
    });

    protected int dp2px(int dp) {
        // Uses the system display metrics rather than those of this view's context.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    protected synchronized void updateIndicator() {
        // Maps the unbounded layout position to a data index; position 7 with 3 items selects dot
        // 1. Nothing happens with one item or with the dots hidden.
        if (showIndicator && itemCount > 1) {
            indicatorAdapter.setSelectedIndex(currentPosition % itemCount);
            indicatorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 需要在Activity对应的生命周期方法调用停止播放
     */
    public void releasePlayer() {
        // Clears the video cache and destroys the shared player; any exception is ignored.
        try {
            if (VideoPlayer.getInstance() == null) {
                return;
            }
            VideoCache.clear();
            VideoPlayer.getInstance().destroy();

        } catch (Exception e) {
        }
    }

    /**
     * 设置一个画盖在两侧的矩形，根据位置
     *
     * @param canvas Canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // With the background disabled, it only records or enforces the RecyclerView's span.
        // Otherwise it measures from the item at position 1 (horizontal) or 0 (vertical) and fills
        // a black rectangle: horizontally from the card top plus the title's top down to the
        // bottom, so a card top of 40 and a title top of 300 start it at y 340; vertically from
        // the title's left edge to the right.
        super.onDraw(canvas);
        if (disableDrawBackground) {
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                if (bottomBound > 0 || topBound > 0) {
                    // The first draw with a nonzero span records it; later draws write it back
                    // into the layout params, which take effect on the next layout pass.
                    recyclerView.getLayoutParams().height = bottomBound - topBound;
                } else {
                    bottomBound = recyclerView.getBottom();
                    topBound = recyclerView.getTop();
                }
            } else {
                if (leftBound > 0 || rightBound > 0) {
                    recyclerView.getLayoutParams().width = rightBound - leftBound;
                } else {
                    leftBound = recyclerView.getLeft();
                    rightBound = recyclerView.getRight();
                }

            }
            return;
        }


        SaveSceneAdapter.ItemViewHolder holder;
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            holder = getIndicatorHolder(1);
        } else {
            holder = getIndicatorHolder(0);
        }
        // Skips drawing while that item is not laid out or lacks its card or title view.
        if (holder == null || holder.cardView == null || holder.titleView == null) {
            return;
        }
        // Cached once positive, so later card movement does not shift the band.
        if (topOffset <= 0) {
            topOffset = holder.cardView.getTop();
        }
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            if (topBound > 0 || bottomBound > 0) {
                getLayoutParams().height = bottomBound - topBound;
            } else {
                topBound = getTop();
                bottomBound = getBottom();
            }
            canvas.drawRect(0, topOffset + holder.titleView.getTop(), getWidth(), getHeight(),
                    paint);
        } else {
            if (leftBound > 0 || rightBound > 0) {
                getLayoutParams().width = rightBound - leftBound;
            } else {
                leftBound = getLeft();
                rightBound = getRight();
            }
            canvas.drawRect(holder.titleView.getLeft(), 0, getWidth(), getHeight(),
                    paint);
        }
    }
}
