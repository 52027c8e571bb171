/*
 * Runs an advertising offer wall screen: it reads the placement id and uuid from the launch
 * intent, looks up the placement's settings and style, and picks a list or grid layout with a
 * matching adapter according to the wall type string. The offer lists come in through static
 * fields set by launchOfferWall, and refreshOffers filters and applies them on every onResume.
 * Wall type "5" adds a paging header of video offers played through the shared VideoPlayer
 * instance, which scrolling and the lifecycle callbacks pause and resume. After an offer click,
 * handlers delayed from onResume add the offer's currency amount to the stored "CurrencyAmount"
 * preference and play a coin animation, either as a local HTML page in a WebView or as a view
 * animation. The close button reports the session's counters to the tracker and analytics, then
 * finishes the activity.
 */
package com.fennora.sdk.sen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.fennora.sdk.download.UrlUtils;
import com.fennora.sdk.CommonParams;
import com.fennora.sdk.R;
import com.fennora.sdk.events.EventAnalyzeData;
import com.fennora.sdk.model.AdPlacement;
import com.fennora.sdk.model.AppwallAnimation;
import com.fennora.sdk.offer.AdOffer;
import com.fennora.sdk.offer.EndCardStyle;
import com.fennora.sdk.offer.Offer;
import com.fennora.sdk.sen.videob.assist.callback.VideoCallback;
import com.fennora.sdk.sen.videob.cache.VideoCache;
import com.fennora.sdk.sen.videob.config.PlayerConfig;
import com.fennora.sdk.sen.videob.config.PlayerEnvironment;
import com.fennora.sdk.sen.videob.event.OnPlayerEventListener;
import com.fennora.sdk.sen.videob.player.VideoPlayer;
import com.fennora.sdk.sen.videob.source.DataSource;
import com.fennora.sdk.sen.view.PagerRecyclerView;
import com.fennora.sdk.sen.view.RunTextView;
import com.fennora.sdk.loader.ImageLoadTask;
import com.fennora.sdk.utils.DimenUtils;
import com.fennora.sdk.utils.EventTracker;
import com.fennora.sdk.utils.FileUtils;
import com.fennora.sdk.utils.LoadMoreScrollListener;
import com.fennora.sdk.utils.MessageBuilder;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.websdk.PrefsUtils;
import com.fennora.websdk.WebConstants;
import com.fennora.websdk.activity.BaseActivity;
import com.fennora.websdk.activity.WebviewActivity;
import com.fennora.websdk.storage.StorageUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base of the wall screens; launchOfferWall starts OfferWallPortActivity or
 * OfferWallLandActivity, never this class directly. All state below lives for one shown wall,
 * except the two static offer lists, which the launcher shares with every instance.
 */
public abstract class OfferWallActivity extends BaseActivity {

    private static final String TAG = "OfferWallActivity";

    /**
     * Key for every tracking call, cache removal and preference lookup in this class; onCreate
     * overwrites it with the "placementId" intent extra.
     */
    String placementId = "";
    private ImageView rootContainer;
    private ImageView closeButton;
    private TextView titleView;
    private TextView tipsView;
    private ImageView tipBackground;
    private RecyclerView recyclerView;
    private OfferwallAdapter adapter;
    /**
     * Selects the whole layout. "1", "2" and "5" give a vertical list and "3" and "4" give a grid,
     * and "5" also adds the video pager header and enables every VideoPlayer call in the lifecycle
     * methods.
     */
    private String wallType = "1";
    /**
     * Coin animation type taken from the placement's getWallAnimationType; the positionHandler and
     * igeVideoHandler choose between the in-row page, the top-left page and the plain view
     * animation from it.
     */
    private int wallMode;

    /**
     * 1 when the placement's wall type is "1" or "3", otherwise 0 once a placement is found; it
     * picks the list divider, the grid spacing and the offset of the coin animation's start point.
     */
    private int itemStyle = 1;
    /**
     * Seconds before the close button appears; 0 shows it at once, and 3 schedules the timer for
     * 3000 ms.
     */
    private int closeDelaySeconds = 3;

    /**
     * Click listeners check this reference before using the activity, and clickedOffer.show
     * receives the referenced activity rather than the enclosing this.
     */
    private WeakReference<OfferWallActivity> activityRef;

    /**
     * Style and text settings from getOfferConfig: colors, title, tip text, image URLs and the
     * cover URL that doubles as the coin icon; null leaves the layout's own look and skips
     * bindPlacementInfo.
     */
    private EndCardStyle placementInfo = null;
    private long openTime;
    /**
     * Clicks on rows at or above the last row visible after the first layout; flushed to
     * EventTracker at each scroll stop and reset, and kept across recreation through the saved
     * instance state.
     */
    int firstClickTotalNum = 0;
    private String uuid;

    /**
     * Filled by the posted runnable in updateVisibleItems once the list has laid out; until then
     * they hold 0, which disables first-click counting.
     */
    private int visibleChildCount = 0;
    private int lastVisiblePosition = 0;
    private int firstVisiblePosition = 0;

    /**
     * Session counters sent in the "appwallevent" on close; only clickTotalNum, firstClickTotalNum
     * and uuid survive a recreation.
     */
    private int scrollCount = 0;
    private int slideCount = 0;
    /**
     * Counts scroll stops plus direction reversals within a gesture; see the scroll listener for a
     * traced example.
     */
    int slideTotalNum;
    int upSlideCount;
    int downSlideCount;
    private int moreSlideCount;
    private int clickTotalNum;
    private int clickFirstNum;
    private int viewedNum;
    private long stayTime;
    /**
     * Direction latches for the scroll listener: each is cleared by the first move in its
     * direction and both are set back to true when scrolling goes idle.
     */
    boolean canCountUp = true;
    boolean canCountDown = true;
    private boolean isLandscape = false;
    /**
     * True while the header video is held paused because the list was scrolled past
     * scrollThreshold; the page-selection and resume code skip starting playback while it is set.
     */
    boolean videoPaused = false;
    private boolean hasClickedVideo = false;
    /**
     * Last clicked offer; sendCoinInitScript reads its currency amount as the reward shown by the
     * coin page.
     */
    private AdOffer clickedItem;

    ImageLoadTask coverTask;
    /**
     * Local file path for the cover image downloaded by coverTask; stays empty when placementInfo
     * has no URL, and every reader checks that the file exists before using it.
     */
    String coinIconPath = "";
    /**
     * The top-left coin page used for animation type 2; type 1 uses the WebView inside the clicked
     * row instead.
     */
    private WebView coinWebView;
    private LinearLayout leftUpLayout;
    private RunTextView coinIconView;
    private ImageView coinImageView;
    Animation coinAnimation;
    ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    /**
     * videoOffers gets type-3 offers at position 1 on wall type "5", normalOffers feeds the list
     * adapter, and igeVideoOffers feeds the header pager.
     */
    private ArrayList<AdOffer> videoOffers = new ArrayList();
    private ArrayList<AdOffer> normalOffers = new ArrayList();
    ArrayList<AdOffer> igeVideoOffers = new ArrayList();
    /**
     * Compared with totalScrollY in the scroll listener; this class never assigns it, so with its
     * default of 0 any net downward scroll from the top pauses the header video.
     */
    int scrollThreshold;
    int totalScrollY = 0;
    private AdPlacement placementModel;
    private LoadMoreScrollListener endlessScrollHelper;
    /**
     * Created only for wall type "5", as are pagerRecyclerView and headView; code shared by all
     * wall types null-checks them.
     */
    VideoPagerAdapter pagerAdapter;

    /**
     * Set by any offer click and cleared at the end of resumeVideo; it decides whether a finished
     * video is paused or only muted and whether resumeVideo restarts the header video.
     */
    private boolean clickedFlag;
    private boolean isLandscapeConfig;
    /**
     * 2 shows the top-left coin counter and removes the title's top padding; onCreate lowers 2 to
     * 0 below API 21.
     */
    private int displayMode = 0;
    private View headView;
    /**
     * The pager maps an adapter position to an offer with position % igeVideoOffers.size(), so
     * starting at 1000 leaves room to page backwards; with 3 offers, 1000 % 3 = 1 opens on the
     * second offer.
     */
    private int startPagerPosition = 0;
    PagerRecyclerView pagerRecyclerView;

    /**
     * Builds the screen in a fixed order: placement lookup, optional player setup, the style and
     * image loading, layout manager, adapter and listeners, then the open event. setupAdapter must
     * run after the layout manager is set and after placementInfo and placementModel are read,
     * because the adapters are built from both.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        placementId = getIntent().getStringExtra("placementId");
        uuid = getIntent().getStringExtra("uuid");
        placementModel = AdSdkController.getInstance().findValidPlacement(placementId);

        // Without a placement, the defaults apply: wall type "1", close delay 3 s and itemStyle 1.
        // wallMode and displayMode both come from getWallAnimationType, and the close delay comes
        // from getWallCloseTime.
        if (placementModel != null) {
            wallType = placementModel.getWallType();
            wallMode = placementModel.getWallAnimationType();
            closeDelaySeconds = placementModel.getWallCloseTime();
            displayMode = placementModel.getWallAnimationType();
            // For example wall type "3" gives itemStyle 1 and a 10 dp list divider setting is
            // unused in grid mode, while wall type "2" gives itemStyle 0 and the 6 dp divider.
            itemStyle = TextUtils.equals(wallType, "3") || TextUtils.equals(wallType, "1") ? 1 : 0;
        }
        setContentView(R.layout.sansdk_layout_offerwall);

        // Start of the stay time; the close handler subtracts it from the current time, so closing
        // 12 s after creation reports 12000 ms.
        openTime = System.currentTimeMillis();
        // The video player is set up only for wall type 5. A failure here is swallowed, which is
        // why onDestroy checks PlayerEnvironment.isInitialized before destroying the player.
        if (TextUtils.equals(wallType, "5")) {
            // initialize the video player
            try {
                PlayerEnvironment.init(this.getApplicationContext());
                PlayerConfig.setEnabled(true);
                VideoCache.setConfig(new VideoCache.Config.Builder().setMaxCount(100).build());
            } catch (Exception e) {

            }
        }

        // Records the show uuid for this placement before any view is bound.
        ImpressionDataBuilder.setShowUuid(this, 1, placementId, uuid);
        placementInfo = AdSdkController.getInstance().getOfferConfig(placementId);
        if (placementInfo != null && placementInfo.getUrl() != null && !TextUtils.isEmpty(placementInfo.getUrl())) {
            coverTask = new ImageLoadTask(this, placementInfo.getUrl());
            coverTask.execute();
            // The cover image is fetched in the background; its cached path is built from the
            // "local_cover" storage directory plus a file name derived from the URL, and later
            // code only uses the file once it exists.
            coinIconPath = StorageUtils.getStoragePath(this, "local_cover") + File.separator + UrlUtils.toFileName(placementInfo.getUrl());

        }
        activityRef = new WeakReference<>(this);

        rootContainer = (ImageView) findViewById(R.id.root_container);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        tipBackground = (ImageView) findViewById(R.id.iv_tipbg);
        titleView = (TextView) findViewById(R.id.tv_title);
        tipsView = (TextView) findViewById(R.id.tv_tips);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // Hidden first so the close button appears only after the configured delay in
        // showCloseButtonDelayed.
        closeButton.setVisibility(View.INVISIBLE);
        showCloseButtonDelayed();
        coinWebView = (WebView) findViewById(R.id.addCoinWebView);
        leftUpLayout = (LinearLayout) findViewById(R.id.left_upLinearLayout);
        coinIconView = (RunTextView) findViewById(R.id.left_up_icon);
        // Color.parseColor throws on text it cannot parse, so the highlight color is used only
        // when it passes isHexColor; otherwise the counter text is white.
        coinIconView.setTextColor(Color.parseColor(placementInfo != null && isHexColor(placementInfo.getHighlightColor()) ? placementInfo.getHighlightColor() : "#FFFFFF"));
        if (android.os.Build.VERSION.SDK_INT < 21) {
            if (displayMode == 2) {
                displayMode = 0;
            }
        }
        // Mode 2 shows the top-left counter that the type-2 coin page flies toward; other modes
        // hide it and give the title 16 dp of top padding instead.
        if (displayMode == 2) {
            leftUpLayout.setVisibility(View.VISIBLE);
            titleView.setPadding(0, 0, 0, 0);
        } else {
            leftUpLayout.setVisibility(View.GONE);
            titleView.setPadding(0, (int) ImpressionDataBuilder.dpToPx(16.0F), 0, 0);
        }
        // The balance is stored as a decimal string; the coin handlers parse it with
        // Integer.parseInt, add the offer's amount and write it back as a string.
        String currencyAmount = PrefsUtils.getString(this, "CurrencyAmount", "0");
        coinIconView.setText(currencyAmount);
        coinAnimation = AnimationUtils.loadAnimation(this, R.anim.sen_scale);
        coinImageView = (ImageView) findViewById(R.id.left_up_image);
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory, and
        // the loading placeholder shows until the image arrives.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.mipmap.san_wall_loading)
                .build();
        // The shared ImageLoader is initialised once with its default configuration; the custom
        // configuration in initImageLoader is used only if the loader still reports itself
        // uninitialised afterwards.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
        imageLoader = ImageLoader.getInstance();
        if (imageLoader != null && imageLoader.isInited()) {
            SenLogger.d(TAG, "coinIcon_path: " + coinIconPath);
            if (FileUtils.exists(coinIconPath)) {
                imageLoader.displayImage("file://" + coinIconPath, coinImageView, imageOptions);
            } else {
                imageLoader.displayImage(placementInfo != null ? placementInfo.getUrl() : "http://cdn.example/assets/scene/diamond_001.png", coinImageView, imageOptions);
            }
        } else {
            initImageLoader(this);
        }
        if (placementModel != null && placementInfo == null) {
            onPlacementLoaded(placementId);
        }
        // List walls: each row is separated by a drawable divider, 6 dp for itemStyle 0 and 10 dp
        // for itemStyle 1.
        if (TextUtils.equals(wallType, "1") || TextUtils.equals(wallType, "2") || TextUtils.equals(wallType, "5")) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            DividerItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
            if (itemStyle == 0) {
                itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.san_offerwall_divider_6dp));
            } else {
                itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.san_offerwall_divider_10dp));
            }
            recyclerView.addItemDecoration(itemDecoration);
        } else if (TextUtils.equals(wallType, "3") || TextUtils.equals(wallType, "4")) {
            // Grid walls: 3 columns for type "3" and 5 columns for type "4".
            recyclerView.setLayoutManager(new GridLayoutManager(this, TextUtils.equals(wallType, "3") ? 3 : 5));
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Each cell gets the same inset on all four sides, so neighbouring cells sit
                    // twice that apart: 14 dp for itemStyle 0 and 8 dp for itemStyle 1.
                    if (itemStyle == 0) {
                        outRect.left = DimenUtils.dpToPx(7L);
                        outRect.right = DimenUtils.dpToPx(7L);
                        outRect.top = DimenUtils.dpToPx(7L);
                        outRect.bottom = DimenUtils.dpToPx(7L);
                    } else {
                        outRect.left = DimenUtils.dpToPx(4L);
                        outRect.right = DimenUtils.dpToPx(4L);
                        outRect.top = DimenUtils.dpToPx(4L);
                        outRect.bottom = DimenUtils.dpToPx(4L);
                    }
                }
            });
        }
        bindPlacementInfo();
        // Closing is the way out of the wall, since dispatchKeyEvent consumes the back key. The
        // first block drops this placement's cached offers, clears its stored string and tells the
        // listener the wall is unavailable and closed; it runs inside a catch so that a failure
        // there still lets the analytics event be sent and the activity finish.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Removing both cached entries means the same offers cannot be shown again for
                    // this placement until they are loaded anew.
                    AdSdkController.getInstance().adHelper.offersByPlacement.remove(placementId);
                    AdSdkController.getInstance().adHelper.cachedAdWallOffers.remove(placementId);
                    ImpressionDataBuilder.setPrefString(context, placementId, "");
                    AdSdkController.getInstance().getListener().onAdWallAvailabilityChanged(placementId, false, MessageBuilder.buildAlreadyShownMessage(" The Placement Has the show once ."));
                    AdSdkController.getInstance().getListener().onAdWallClosed(placementId);
                    EventTracker.getInstance(context).recordStayTime(placementId, System.currentTimeMillis() - openTime);
                    EventTracker.getInstance(context).recordShownCount(adapter.getShownCount());
                    EventTracker.getInstance(context).recordClickCount(placementId, clickTotalNum);
                    // A session with no clicks and no slides is recorded as "quitonly" and its
                    // tracker session cleared; otherwise the slide total is stored when positive.
                    if (clickTotalNum <= 0 && slideTotalNum <= 0) {
                        EventTracker.getInstance(context).clearSession(placementId);
                        AdSdkController.getInstance().trackOfferEvent(placementId, uuid, "quitonly", 8, null, null, -1, -1, "");
                    }
                    if (slideTotalNum > 0) {
                        EventTracker.getInstance(context).recordSlideTotal(placementId, slideTotalNum);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The close event's counts: viewednum comes from the adapter's shown count and
                // pid_stay_time is milliseconds since onCreate.
                viewedNum = adapter.getShownCount();
                stayTime = System.currentTimeMillis() - openTime;
                JSONObject params = CommonParams.getInstance().buildCommonJson();
                try {
                    params.put("uuid", uuid);
                    params.put("slidecount", slideTotalNum);
                    params.put("upslidecount", upSlideCount);
                    params.put("downslidecount", downSlideCount);
                    params.put("moreslidecount", moreSlideCount);
                    params.put("clicknum", clickTotalNum);
                    params.put("clickfirstnum", clickFirstNum);
                    params.put("viewednum", viewedNum);
                    params.put("pid_stay_time", stayTime);
                    params.put("placement_id", placementId);
                    SenLogger.e(TAG, " appwallevent " + params.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AdSdkController.getInstance().trackEvent(placementId, new EventAnalyzeData("appwallevent", 10, params));
                finish();
            }
        });
        setupAdapter();
        // A restored bundle brings back the click counts and uuid, and the opened event is sent
        // only on a fresh start, so a recreated activity does not report a second open.
        if (savedInstanceState != null) {
            clickTotalNum = savedInstanceState.getInt("clickTotalNum", 0);
            firstClickTotalNum = savedInstanceState.getInt("firstClickTotalNum", 0);
            uuid = savedInstanceState.getString("uuid");
        } else {
            AdSdkController.getInstance().onAdWallOpenedEvent(placementId, itemStyle, uuid, wallType, wallMode);
        }
    }

    /**
     * Timer callbacks run on a background thread, so the visibility change is posted to the UI
     * thread and the timer is cancelled after firing to end its thread. Timer.schedule throws on a
     * negative delay, so closeDelaySeconds must be zero or more.
     */
    private void showCloseButtonDelayed() {
        if (closeDelaySeconds != 0 && closeButton != null) {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    OfferWallActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeButton.setVisibility(View.VISIBLE);
                        }
                    });
                    timer.cancel();
                }
            }, closeDelaySeconds * 1000);
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores exactly the three values that onCreate reads back; the other counters restart at zero
     * after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("clickTotalNum", clickTotalNum);
        outState.putInt("firstClickTotalNum", firstClickTotalNum);
        outState.putString("uuid", uuid);
    }

    /**
     * Chooses the adapter by wall type and wires the list's scroll, load-more and click listeners;
     * for type "5" it also builds the video pager header and its listeners. It reads recyclerView,
     * placementInfo and placementModel, so onCreate calls it after setting them.
     */
    private void setupAdapter() {
        if (TextUtils.equals(wallType, "1") || TextUtils.equals(wallType, "2") || TextUtils.equals(wallType, "5")) {
            adapter = new OfferwallType0Adapter(this, placementInfo, placementModel);
            // Type "5" replaces the list adapter created just above with the type-2 adapter.
            if (TextUtils.equals(wallType, "5")) {
                adapter = new OfferwallType2Adapter(this, placementInfo, placementModel);
                // The header is only built here; refreshOffers attaches it to the list adapter
                // when at least one video offer remains, and detaches it otherwise.
                headView = LayoutInflater.from(this).inflate(R.layout.item_offerwall_addheadview, null);
                pagerRecyclerView = (PagerRecyclerView) headView.findViewById(R.id.pagerecyclerView);
                pagerRecyclerView.setNestedScrollingEnabled(false);
                pagerRecyclerView.setFocusableInTouchMode(false);
                pagerRecyclerView.requestFocus();
                recyclerView.requestFocus();
                pagerAdapter = new VideoPagerAdapter(this, pagerRecyclerView, placementInfo);
                pagerRecyclerView.setPager(true);
                pagerRecyclerView.setAdapter(pagerAdapter);
                // The jump to startPagerPosition is posted, so it runs after onCreate and the rest
                // of the current main-thread message have finished.
                startPagerPosition = 1000;
                pagerRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        pagerRecyclerView.setCurrentItem(startPagerPosition);
                    }
                });

                pagerRecyclerView.addOnPageChangedListener(new PagerRecyclerView.OnPageChangedListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(final int position) {
                        try {
                            View view = pagerRecyclerView.getLayoutManager().findViewByPosition(position);
                            if (null == view) {
                                return;
                            }
                            if (igeVideoOffers.size() <= 0) {
                                return;
                            }
                            final VideoPagerAdapter.OfferViewHolder childViewHolder = (VideoPagerAdapter.OfferViewHolder) pagerRecyclerView.getChildViewHolder(view);
                            // Pager positions are reduced modulo the offer count, so position 1001
                            // with 3 offers plays the third offer.
                            AdOffer clickedOffer = pagerAdapter.getItem(position % igeVideoOffers.size());
                            VideoPlayer.getInstance().setup(OfferWallActivity.this, 2);
                            VideoPlayer.getInstance().attachContainer(childViewHolder.layoutContainer);
                            final Offer offer = clickedOffer.getOffer();

                            if (!TextUtils.isEmpty(offer.getIgeOfflineUrl()) && clickedOffer.isAvailable()) {
                                String cachePath = clickedOffer.getCacheResource().getCachePath();
                                if (!videoPaused) {
                                    VideoPlayer.getInstance().play(new DataSource("file:///" + cachePath));
                                }
                            } else if (!TextUtils.isEmpty(offer.getIgeOfflineUrl())) {
                                if (!videoPaused) {
                                    VideoPlayer.getInstance().play(new DataSource(offer.getIgeOfflineUrl()));
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int pager) {

                    }
                });


                pagerAdapter.setClickCallback(new OfferwallAdapter.OnOfferClickListener() {
                    @Override
                    public void onOfferClick(View itemView, int position, AdOffer clickedOffer, String itemKey, ImageView imageView, final boolean isVideo) {
                        if (activityRef == null || activityRef.get() == null) {
                            return;
                        }
                        String userId = "";
                        if (placementInfo != null) {
                            userId = placementInfo.getUrl();
                        }
                        int[] location = new int[2];
                        imageView.getLocationOnScreen(location);
                        clickX = location[0];
                        clickY = location[1];
                        SenLogger.d(TAG, " onItemClick  x1: " + clickX + " y1: " + clickY);
                        int[] l2 = new int[2];
                        itemView.getLocationOnScreen(l2);
                        int width = itemView.getWidth();
                        int height = itemView.getHeight();

                        clickedItem = clickedOffer;
                        currentOffer = clickedOffer.getOffer();
                        // Event type 9 marks video offers and 2 the others; video offers go
                        // through handleOfferClick, the rest open through clickedOffer.show.
                        int type = 2;
                        if (isVideo) {
                            type = 9;

                            String campId = currentOffer.getCampaignid();
                            String offerId = currentOffer.getOfferid();
                            String clickUrl = currentOffer.getAdClickUrl();
                            String appStoreUrl = currentOffer.getAppstore_url();
                            String pkgName = WebviewActivity.offerJumpUrls.get(offerId);
                            boolean isVideoOffer = true;
                            int offerSource = 1;
                            String adNetworkKey = "4";
                            // This random uuid is local to the video branch and only goes to
                            // handleOfferClick; the analytics event below uses the wall's uuid
                            // field.
                            String uuid = UUID.randomUUID().toString();
                            String reqId = currentOffer.getReq_id();
                            boolean isAb = false;
                            Object abClickUrl = currentOffer.getAbClickUrl();
                            String abClickTaskJson = currentOffer.getAbClickTaskJson();
                            String appName = "";
                            AdSdkController.getInstance().handleOfferClick("", placementId, campId, offerId, clickUrl, appStoreUrl, offerSource, adNetworkKey, pkgName, "3", isVideoOffer, 1, uuid, reqId, isAb, abClickUrl, abClickTaskJson, appName, null, currentOffer);
                        } else {
                            // Non-video offers receive the centre of the tapped row in screen
                            // pixels, e.g. a row at (0, 400) sized 360 by 200 gives (180, 500).
                            clickedOffer.show(activityRef.get(), placementId, true, userId, l2[0] + width / 2, l2[1] + height / 2, itemStyle, 1, 1, null);
                        }
                        clickedFlag = true;
                        JSONObject params = CommonParams.getInstance().buildCommonJson();
                        try {
                            params.put("uuid", uuid);
                            params.put("offer_id", "" + clickedOffer.getOffer().getOfferid());
                            params.put("campaign_id", "" + clickedOffer.getOffer().getCampaignid());
                            params.put("placement_id", "" + placementId);
                            // item_num is the 1-based offer index, e.g. pager position 1001 with 3
                            // offers gives 1001 % 3 + 1 = 3; "position" 1 marks the header, while
                            // list clicks send 2.
                            params.put("item_num", igeVideoOffers.size() > 0 ? position % igeVideoOffers.size() + 1 : position);
                            params.put("position", 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AdSdkController.getInstance().trackEvent(placementId, new EventAnalyzeData("appwallclick", type, params));
                    }
                });
                // The listener is registered again in resumeVideo, so each resume keeps the
                // completion handling bound to this activity.
                VideoPlayer.getInstance().setOnPlayerEventListener(videoListener);
            }
        } else if (TextUtils.equals(wallType, "3") || TextUtils.equals(wallType, "4")) {
            adapter = new OfferwallType1Adapter(this, placementInfo, placementModel);
        }
        recyclerView.setAdapter(adapter);
        // Called right after setAdapter; the counts are read in a posted runnable once the first
        // rows exist.
        updateVisibleItems(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A scroll stop counts one slide, re-arms both direction latches and flushes any
                // pending first-click count to the tracker.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    slideTotalNum++;
                    canCountUp = true;
                    canCountDown = true;
                    if (firstClickTotalNum > 0) {
                        EventTracker.getInstance(OfferWallActivity.this).recordFirstClick(placementId, firstClickTotalNum);
                        firstClickTotalNum = 0;
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    SenLogger.d(TAG, " SCROLL_STATE_DRAGGING  ");
                } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    SenLogger.d(TAG, " SCROLL_STATE_SETTLING  ");
                }
            }

            private int position = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only the first move of a gesture in each direction is counted. Dragging down
                // then up before stopping gives downSlideCount 1, then slideTotalNum 1 for the
                // reversal, then slideTotalNum 2 when scrolling goes idle.
                if (canCountUp && dy < 0) {
                    canCountUp = false;
                    if (canCountDown)
                        upSlideCount++;
                    else {
                        slideTotalNum++;
                    }
                } else if (canCountDown && dy > 0) {
                    canCountDown = false;
                    if (canCountUp)
                        downSlideCount++;
                    else {
                        slideTotalNum++;
                    }
                }
                // totalScrollY keeps the signed sum of all dy. Past scrollThreshold the header
                // video is muted and paused, and back at or below it the sound and playback return.
                // videoPaused makes each transition happen once per crossing.
                totalScrollY = totalScrollY + dy;
                // Read on every scroll so the pause and resume branches below act on the page
                // currently shown in the header.
                position = pagerRecyclerView == null ? 0 : pagerRecyclerView.getmCurrentPosition();
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SenLogger.e(TAG, " recycler view scroll " + videoPaused + " totalScrollY = " + totalScrollY + "  scrollThreshold = " + scrollThreshold);
                        } catch (Exception e) {
                            SenLogger.e(TAG, "exception" + e.getMessage());
                        }
                    }
                });
                // Downward crossing: mute and pause are posted to the pager. videoPaused is set
                // only after the current page view and at least one video offer are found, so if
                // either is missing the next scroll event tries again.
                if (totalScrollY > scrollThreshold && !videoPaused) {
                    if (pagerRecyclerView == null || pagerAdapter == null) {
                        return;
                    }
                    try {
                        pagerRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    VideoPlayer.getInstance().setVolume(0);
                                    if (VideoPlayer.getInstance().isInPlaybackState()) {
                                        VideoPlayer.getInstance().pause();
                                    }

                                } catch (Exception e) {
                                    SenLogger.e(TAG, "exception" + e.getMessage());
                                }
                            }
                        });
                        View view = pagerRecyclerView.getLayoutManager().findViewByPosition(position);
                        if (null == view) {
                            return;
                        }
                        if (igeVideoOffers.size() <= 0) {
                            return;
                        }
                        videoPaused = true;
                        final VideoPagerAdapter.OfferViewHolder childViewHolder = (VideoPagerAdapter.OfferViewHolder) pagerRecyclerView.getChildViewHolder(view);
                        final Offer offer = pagerAdapter.getItem(position % igeVideoOffers.size()).getOffer();
                        VideoPlayer.getInstance().pause();
                    } catch (Exception e) {
                    }
                } else if (totalScrollY <= scrollThreshold && videoPaused) {
                    // Upward crossing back to or below the threshold: the volume change is posted,
                    // and playback either resumes in place or starts again on the current page's
                    // container from the cached file or the offline URL.
                    if (pagerRecyclerView == null || pagerAdapter == null) {
                        return;
                    }
                    try {
                        pagerRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (isLandscape) {
                                        VideoPlayer.getInstance().setVolume(0);
                                        if (videoPaused)
                                            return;
                                    } else {
                                        VideoPlayer.getInstance().setVolume(1);
                                    }
                                } catch (Exception e) {
                                    SenLogger.e(TAG, "e" + e.getMessage());
                                }
                            }
                        });
                        View view = pagerRecyclerView.getLayoutManager().findViewByPosition(position);
                        if (null == view) {
                            return;
                        }
                        if (igeVideoOffers.size() <= 0) {
                            return;
                        }
                        // Cleared before restarting, so the page-selection and resume code may
                        // start playback again.
                        videoPaused = false;
                        final VideoPagerAdapter.OfferViewHolder childViewHolder = (VideoPagerAdapter.OfferViewHolder) pagerRecyclerView.getChildViewHolder(view);
                        AdOffer clickOffer = pagerAdapter.getItem(position % igeVideoOffers.size());
                        final Offer offer = clickOffer.getOffer();
                        if (!TextUtils.isEmpty(offer.getIgeOfflineUrl()) && clickOffer.isAvailable()) {
                            final String cachePath = clickOffer.getCacheResource().getCachePath();
                            if (VideoPlayer.getInstance().isInPlaybackState()) {
                                VideoPlayer.getInstance().resume();
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        VideoPlayer.getInstance().setup(OfferWallActivity.this, 2);
                                        VideoPlayer.getInstance().attachContainer(childViewHolder.layoutContainer);
                                        VideoPlayer.getInstance().play(new DataSource("file:///" + cachePath));
                                    }
                                });
                            }
                        } else if (!TextUtils.isEmpty(offer.getIgeOfflineUrl())) {
                            if (VideoPlayer.getInstance().isInPlaybackState()) {
                                VideoPlayer.getInstance().resume();
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        VideoPlayer.getInstance().setup(OfferWallActivity.this, 2);
                                        VideoPlayer.getInstance().attachContainer(childViewHolder.layoutContainer);
                                        VideoPlayer.getInstance().play(new DataSource(offer.getIgeOfflineUrl()));
                                    }
                                });
                            }

                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
        // Each load-more trigger from the helper only increments moreSlideCount for the close
        // event.
        endlessScrollHelper = new LoadMoreScrollListener(recyclerView);
        endlessScrollHelper.setOnLoadMoreListener(new LoadMoreScrollListener.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                moreSlideCount++;
            }
        });
        // List clicks count toward clickTotalNum, store the tapped image position and the offer
        // for the coin handlers, then open the offer and send "appwallclick" with "position" 2.
        adapter.setOnOfferClickListener(new OfferwallAdapter.OnOfferClickListener() {
            @Override
            public void onOfferClick(View itemView, int position, AdOffer clickedOffer, String itemKey, ImageView imageView, final boolean isVideo) {
                SenLogger.e(WebConstants.TAG, " click  ige  time   = " + System.currentTimeMillis());
                if (activityRef == null || activityRef.get() == null) {
                    return;
                }
                String userId = "";
                if (placementInfo != null) {
                    userId = placementInfo.getUrl();
                }
                int[] location = new int[2];
                imageView.getLocationOnScreen(location);
                clickX = location[0];
                clickY = location[1];
                SenLogger.d(TAG, " onItemClick  x1: " + clickX + " y1: " + clickY);
                int[] l2 = new int[2];
                itemView.getLocationOnScreen(l2);
                int width = itemView.getWidth();
                int height = itemView.getHeight();
                clickTotalNum++;
                // With lastVisiblePosition 4 after the first layout, clicking row 3 counts as a
                // first-screen click and row 7 does not; a value of 0 turns the count off.
                if (lastVisiblePosition > 0 && position <= lastVisiblePosition) {
                    firstClickTotalNum++;
                    clickFirstNum++;
                }
                clickedItem = clickedOffer;
                currentOffer = clickedOffer.getOffer();
                clickedFlag = true;
                int type = 2;
                if (isVideo) {
                    type = 9;
                    String campId = currentOffer.getCampaignid();
                    String offerId = currentOffer.getOfferid();
                    String clickUrl = currentOffer.getAdClickUrl();
                    String appStoreUrl = currentOffer.getAppstore_url();
                    String pkgName = WebviewActivity.offerJumpUrls.get(offerId);
                    boolean isVideoOffer = true;
                    int offerSource = 1;
                    String adNetworkKey = "4";
                    String uuid = UUID.randomUUID().toString();
                    String reqId = currentOffer.getReq_id();
                    boolean isAb = false;
                    Object abClickUrl = currentOffer.getAbClickUrl();
                    String abClickTaskJson = currentOffer.getAbClickTaskJson();
                    String appName = "";
                    AdSdkController.getInstance().handleOfferClick("", placementId, campId, offerId, clickUrl, appStoreUrl, offerSource, adNetworkKey, pkgName, "3", isVideoOffer, 1, uuid, reqId, isAb, abClickUrl, abClickTaskJson, appName, null, currentOffer);

                } else {
                    clickedOffer.show(activityRef.get(), placementId, true, userId, l2[0] + width / 2, l2[1] + height / 2, itemStyle, 1, 1, null);
                }
                // Records the click per item key and offer id, independent of the video or normal
                // path taken above.
                EventTracker.getInstance(activityRef.get()).recordOfferClick(itemKey, clickedOffer.getOffer().getOfferid());
                JSONObject params = CommonParams.getInstance().buildCommonJson();
                try {
                    params.put("uuid", uuid);
                    params.put("offer_id", "" + clickedOffer.getOffer().getOfferid());
                    params.put("campaign_id", "" + clickedOffer.getOffer().getCampaignid());
                    params.put("placement_id", "" + placementId);
                    // item_num is offset by one more when the header is attached, so position 0
                    // reports 2 with a header and 1 without.
                    params.put("item_num", adapter.getHeaderView() != null ? position + 2 : position + 1);
                    params.put("position", 2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AdSdkController.getInstance().trackEvent(placementId, new EventAnalyzeData("appwallclick", type, params));
            }
        });
    }

    /**
     * For VideoPlayer.EVENT_PLAY_COMPLETE, the player is muted if no offer has been clicked, and paused if one has.
     */
    private OnPlayerEventListener videoListener = new OnPlayerEventListener() {
        @Override
        public void onPlayerEvent(int what, Bundle extra) {
            if (what == VideoPlayer.EVENT_PLAY_COMPLETE) {
                if (!clickedFlag) {
                    VideoPlayer.getInstance().setVolume(0);
                } else {
                    try {
                        VideoPlayer.getInstance().pause();
                    } catch (Exception e) {
                    }
                }
            }
            if (what == VideoPlayer.EVENT_RENDER_START && !clickedFlag) {
            }
        }
    };

    private VideoCallback videoCallback = new VideoCallback() {
    };

    /**
     * Pauses the header video when the screen leaves the foreground unless playback has already
     * completed; errors from the player are swallowed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (TextUtils.equals(wallType, "5")) {
            try {
                if (VideoPlayer.getInstance() == null) {
                    return;
                }
                if (VideoPlayer.getInstance().getState() != VideoPlayer.STATE_COMPLETED) {
                    VideoPlayer.getInstance().pause();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Re-attaches the shared player to this activity each time the screen starts.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (TextUtils.equals(wallType, "5")) {
            try {
                if (VideoPlayer.getInstance() == null) {
                    return;
                }
                VideoPlayer.getInstance().attach(this);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Clears the video cache and destroys the player only when PlayerEnvironment reports itself
     * initialised.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (TextUtils.equals(wallType, "5")) {
            try {
                if (VideoPlayer.getInstance() == null) {
                    return;
                }
                VideoCache.clear();
                if (PlayerEnvironment.isInitialized()) {
                    VideoPlayer.getInstance().destroy();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Posted so it reads the list after layout: the visible child count goes to the tracker and
     * the first and last visible positions feed first-click counting. GridLayoutManager extends
     * LinearLayoutManager, so the first branch also covers grid walls.
     */
    public void updateVisibleItems(final RecyclerView recyclerView) {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                visibleChildCount = recyclerView.getChildCount();
                EventTracker.getInstance(context).recordVisibleCount(placementId, visibleChildCount);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                } else if (layoutManager instanceof GridLayoutManager) {
                    lastVisiblePosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                    firstVisiblePosition = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
                }
            }
        });
    }

    /**
     * Set by launchOfferWall before the activity starts and read by every refreshOffers; removals
     * in refreshOffers change these shared lists themselves.
     */
    private static ArrayList<AdOffer> staticVideoOffers;
    private static ArrayList<AdOffer> staticIgeOffers;

    //------------calculate needed offer-----------
    private void refreshOffers(boolean clear) {

        // Filters both static lists on every resume, keeping an offer unless it is not ready and
        // its stored show count has reached the placement's show limit. With a limit of 3, an
        // unready offer shown 3 times is removed, while a ready one stays whatever its count.
        if (AdSdkController.getInstance().adHelper != null && AdSdkController.getInstance().adHelper.cachedOffersByPlacement != null) {
            ArrayList<AdOffer> offers1 = staticVideoOffers;
            ArrayList<AdOffer> igeOffers = staticIgeOffers;
            if (offers1 != null && offers1.size() > 0) {
                normalOffers = new ArrayList<>();

                // Walking from the end keeps the indices of unvisited items valid when remove(i)
                // shifts the list.
                for (int i = offers1.size() - 1; i >= 0; i--) {
                    int shownCount = ImpressionDataBuilder.getPrefInt(this, CappingManager.buildKey("CappingManager.CURRENT_NUMBER_OF_SHOWS_OFFER", offers1.get(i).getLabel()), 0);
                    if (!offers1.get(i).isReady() && shownCount >= AdSdkController.getInstance().getPlacementShowLimit()) {
                        offers1.remove(i);
                    } else {
                        int position = offers1.get(i).getPosition();
                        // On wall type "5" a type-3 offer at position 1 goes to videoOffers; all
                        // other kept offers go to the list.
                        if ((offers1.get(i).getOffer().getOfferType() == 3) && (position == 1) && (TextUtils.equals(wallType, "5"))) {
                            videoOffers.add(offers1.get(i));
                        } else {
                            normalOffers.add(offers1.get(i));
                        }
                    }
                }

                // The backward loop added offers in reverse, so reversing restores their launch
                // order before the adapter gets them.
                Collections.reverse(normalOffers);
                adapter.setOffers(normalOffers);
            }
            // Header offers are ordered with available ones first and unavailable ones after, each
            // keeping launch order: [A unavailable, B, C] becomes [B, C, A].
            if (igeOffers != null && igeOffers.size() > 0 && TextUtils.equals(wallType, "5")) {
                SenLogger.d(TAG, " onresume offerIgeVideoSmashes  size == " + igeOffers.size());

                igeVideoOffers = new ArrayList<>();
                ArrayList<AdOffer> tmp = new ArrayList<>();
                for (int i = igeOffers.size() - 1; i >= 0; i--) {
                    int shownCount = ImpressionDataBuilder.getPrefInt(this, CappingManager.buildKey("CappingManager.CURRENT_NUMBER_OF_SHOWS_OFFER", igeOffers.get(i).getLabel()), 0);
                    if (!igeOffers.get(i).isReady() && shownCount >= AdSdkController.getInstance().getPlacementShowLimit()) {
                        igeOffers.remove(i);
                    } else {
                        tmp.add(igeOffers.get(i));
                    }
                }
                if (tmp != null && tmp.size() >= 1) {
                    Collections.reverse(tmp);
                    for (int i = 0; i < tmp.size(); i++) {
                        if (tmp.get(i).isAvailable()) {
                            igeVideoOffers.add(tmp.get(i));
                        }
                    }
                    for (int i = 0; i < tmp.size(); i++) {
                        if (!tmp.get(i).isAvailable()) {
                            igeVideoOffers.add(tmp.get(i));
                        }
                    }
                }
                // The header is shown only when at least one video offer remains, and the pager is
                // given the list either way.
                if (pagerAdapter != null) {
                    if (igeVideoOffers != null && igeVideoOffers.size() >= 1) {
                        adapter.setHeaderView(headView);
                        pagerAdapter.setItems(igeVideoOffers);
                    } else {
                        adapter.setHeaderView((View) null);
                        pagerAdapter.setItems(igeVideoOffers);
                    }
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        }

        // Refreshes the list in every case, including when no offer list changed.
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * Only wall type "5" reacts: landscape re-initialises the player environment and sets the
     * player up again, and portrait posts a switch of the player back into the current page's
     * container. This callback is delivered only when the activity handles orientation changes
     * itself.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

        }
        SenLogger.e(TAG, "  newConfig.orientation  == Configuration.ORIENTATION_LANDSCAPE ");
        if (TextUtils.equals(wallType, "5")) {
            isLandscapeConfig = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (getApplicationContext() != null) {
                    PlayerEnvironment.init(getApplicationContext());
                    VideoPlayer.getInstance().setup(this, 2);
                }
            } else if (pagerRecyclerView != null) {
                pagerRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        VideoPagerAdapter.OfferViewHolder holder = pagerAdapter.getCurrentHolder();
                        if (holder != null) {
                            VideoPlayer.getInstance().switchContainer(holder.layoutContainer, false);
                            VideoPlayer.getInstance().setup(OfferWallActivity.this, 2);
                            SenLogger.e(TAG, "  newConfig.orientation  == Configuration.ORIENTATION_LANDSCAPE ");
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }


    /**
     * Applies the style settings: title and tip colors, texts, the tip background and the root
     * background. Each color is checked with isHexColor first, and an image URL is used only where
     * no valid color is given.
     */
    private void bindPlacementInfo() {
        if (placementInfo == null) {
            return;
        }
        setTextColorFromHex(titleView, placementInfo.getButtonColor());
        setTextColorFromHex(tipsView, placementInfo.getButtonTextColor());

        titleView.setText("" + placementInfo.getTitleText());
        tipsView.setText("" + placementInfo.getDownloadText());
        setBackgroundFromStyle(tipBackground, placementInfo.getCtaColor(), placementInfo.getIconUrl(), null);
        setBackgroundFromStyle(rootContainer, placementInfo.getCtaEdgeColor(), placementInfo.getBannerUrl(), null);
        if (isHexColor(placementInfo.getCtaEdgeColor())) {
            rootContainer.setBackgroundColor(Color.parseColor(placementInfo.getCtaEdgeColor()));
        } else if (isHttpUrl(placementInfo.getBannerUrl())) {
            FileUtils.loadImage(context, placementInfo.getBannerUrl(), rootContainer);
        }

    }

    /**
     * An invalid or empty color leaves the view's layout color unchanged instead of letting
     * Color.parseColor throw.
     */
    private void setTextColorFromHex(TextView textView, String colorValue) {
        if (!isHexColor(colorValue) || textView == null) {
            return;
        }
        textView.setTextColor(Color.parseColor(colorValue));
    }

    /**
     * A valid color wins: it builds a rectangle (shape 0) with a linear gradient type (0), 4 dp
     * corners and that fill, and a 1 px stroke when a valid stroke color is given. Otherwise an
     * http or https image URL is loaded into the view; all calls in this class pass a null stroke
     * color.
     */
    @SuppressLint("WrongConstant")
    private void setBackgroundFromStyle(ImageView viewField, String color, String imageUrl, String strokeColor) {
        if (isHexColor(color)) {
            GradientDrawable ctaDrawable = new GradientDrawable();
            ctaDrawable.setShape(0);
            ctaDrawable.setGradientType(0);
            ctaDrawable.setCornerRadius((float) DimenUtils.dpToPx(4L));
            ctaDrawable.setColor(Color.parseColor(color));
            if (isHexColor(strokeColor)) {
                ctaDrawable.setStroke(1, Color.parseColor(strokeColor));
            }
            viewField.setBackground(ctaDrawable);
        } else if (isHttpUrl(imageUrl)) {
            FileUtils.loadImage(this, imageUrl, viewField);
        }
    }

    /**
     * The #RRGGBB and #AARRGGBB forms that Color.parseColor takes.
     */
    private boolean isHexColor(String color) {
        // "#FF8800" and "#80FF8800" match; "#F80" and "FF8800" do not.
        return !TextUtils.isEmpty(color) && color.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})");
    }

    private boolean isHttpUrl(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("http");
    }

    /**
     * Back key events are consumed here, which leaves the close button's handler as the way out of
     * the wall.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Each resume re-enters immersive mode and rebuilds the offer lists, then schedules the coin
     * check 500 ms later; wall type "5" with header offers also schedules the header coin check
     * and the video restart.
     */
    @Override
    protected void onResume() {
        super.onResume();
        enterImmersiveMode();
        refreshOffers(true);
        positionHandler.sendEmptyMessageDelayed(0, 500l);
        if (igeVideoOffers.size() >= 1) {
            if (TextUtils.equals(wallType, "5")) {
                igeVideoHandler.sendEmptyMessageDelayed(0, 500l);
                videoHandler.sendEmptyMessageDelayed(0, 500l);
            }
        }
    }

    /**
     * Runs resumeVideo 500 ms after onResume, once the refreshed pager has had time to lay out.
     */
    Handler videoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            resumeVideo();
        }
    };

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * After an offer click the header returns to its current page and plays again: resumed if the
     * player is still in a playback state, otherwise set up and started from the cached file or
     * offline URL unless videoPaused is set. clickedFlag is then cleared and the listener
     * registered again.
     */
    private void resumeVideo() {
        if (TextUtils.equals(wallType, "5")) {
            try {
                recyclerView.setFocusable(true);
                recyclerView.requestFocus();
                if (clickedFlag) {
                    if (pagerRecyclerView != null && pagerRecyclerView.getmCurrentPosition() >= 0) {
                        pagerRecyclerView.setCurrentItem(pagerRecyclerView.getmCurrentPosition());
                        pagerRecyclerView.setNestedScrollingEnabled(false);
                        pagerRecyclerView.setFocusableInTouchMode(false);
                        pagerRecyclerView.setFocusable(false);
                        pagerRecyclerView.setCurrentItem(pagerRecyclerView.getmCurrentPosition());
                        int position = pagerRecyclerView.getmCurrentPosition();
                        SenLogger.e(TAG, " onresume  position  =   " + position);
                        View view = pagerRecyclerView.getLayoutManager().findViewByPosition(position);
                        if (null != view && igeVideoOffers.size() > 0) {
                            final VideoPagerAdapter.OfferViewHolder childViewHolder = (VideoPagerAdapter.OfferViewHolder) pagerRecyclerView.getChildViewHolder(view);
                            AdOffer clickedOffer = pagerAdapter.getItem(position % igeVideoOffers.size());
                            final Offer offer = clickedOffer.getOffer();

                            if (!TextUtils.isEmpty(offer.getIgeOfflineUrl()) && clickedOffer.isAvailable()) {
                                final String cachePath = clickedOffer.getCacheResource().getCachePath();
                                if (VideoPlayer.getInstance().isInPlaybackState()) {
                                    VideoPlayer.getInstance().resume();
                                } else {
                                    if (!videoPaused) {
                                        VideoPlayer.getInstance().setup(this, 2);
                                        VideoPlayer.getInstance().attachContainer(childViewHolder.layoutContainer);
                                        VideoPlayer.getInstance().play(new DataSource("file:///" + cachePath));
                                    }
                                }
                            } else if (!TextUtils.isEmpty(offer.getIgeOfflineUrl())) {
                                if (VideoPlayer.getInstance().isInPlaybackState()) {
                                    VideoPlayer.getInstance().resume();
                                } else {
                                    if (!videoPaused) {
                                        VideoPlayer.getInstance().setup(this, 2);
                                        VideoPlayer.getInstance().attachContainer(childViewHolder.layoutContainer);
                                        VideoPlayer.getInstance().play(new DataSource(offer.getIgeOfflineUrl()));
                                    }
                                }
                            }
                        }
                    }
                } else {
                    if (VideoPlayer.getInstance() != null) {
                        if (VideoPlayer.getInstance().isInPlaybackState() && igeVideoOffers.size() > 0) {
                        }
                    }
                }

                clickedFlag = false;
                VideoPlayer.getInstance().setOnPlayerEventListener(videoListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Credits the clicked offer's coins on return to the wall. It scrolls to the adapter's chosen
     * row and, if that row's holder exists, adds the amount to the stored balance and plays the
     * animation for wallMode. currentOffer stays set after the first click, so every later resume
     * repeats this check.
     */
    private Handler positionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The adapter supplies the row to animate; a negative result means nothing is
            // credited.
            int pos = adapter.markFirstPendingPosition();
            SenLogger.e(TAG, "  pos " + pos);
            if (pos >= 0 && currentOffer != null) {
                recyclerView.scrollToPosition(pos);
                if (pagerRecyclerView != null) {
                    pagerRecyclerView.setFocusable(false);
                }
                // The holder is null when the row has not been laid out yet after
                // scrollToPosition, and then no coins are credited or animated.
                OfferwallAdapter.OfferViewHolder holder = (OfferwallAdapter.OfferViewHolder) recyclerView.findViewHolderForAdapterPosition(pos);
                if (holder != null) {
                    int currentCoinAmount = 0;
                    // currentCoins keeps the old balance as the animation's start value. With a
                    // stored "120" and an offer amount "30", "150" is written and the counter
                    // later runs from 120 to 150; an offer without an amount adds 0.
                    String currencyAmount = PrefsUtils.getString(OfferWallActivity.this, "CurrencyAmount", "0");
                    currentCoins = Integer.parseInt(currencyAmount);
                    if (currentOffer != null) {
                        if (currentOffer.getAdCurrencyAmount() != null && !TextUtils.isEmpty(currentOffer.getAdCurrencyAmount())) {
                            currentCoinAmount = Integer.parseInt(currentOffer.getAdCurrencyAmount());
                        }
                    }
                    int coinAmount = Integer.parseInt(currencyAmount) + currentCoinAmount;
                    PrefsUtils.putString(OfferWallActivity.this, "CurrencyAmount", coinAmount + "");
                    // The animation type is wallMode, which comes from getWallAnimationType (0
                    // without a placement).
                    // The pre-21 downgrade of type 2 to 0 must stay the same as the one in
                    // onCreate and in igeVideoHandler.
                    int type = wallMode;
                    if (android.os.Build.VERSION.SDK_INT < 21) {
                        if (type == 2) {
                            type = 0;
                        }
                    }
                    AppwallAnimation appwallAnimation = AdSdkController.getInstance().getAnimation(type);
                    String localCoinH5Path = null;
                    if (appwallAnimation != null) {
                        localCoinH5Path = StorageUtils.getStoragePath(OfferWallActivity.this, "localCoinH5") + UrlUtils.toFileName(appwallAnimation.getUrl());
                    }
                    // A downloaded page for type 1 plays inside the clicked row's WebView, and one
                    // for type 2 in the top-left coinWebView; any other case, including a missing
                    // file, uses the view animation.
                    if (localCoinH5Path != null && type == 1 && new File(localCoinH5Path).exists()) {
                        loadCoinWebView(holder.webView, localCoinH5Path, type);
                    } else if (localCoinH5Path != null && type == 2 && new File(localCoinH5Path).exists()) {
                        loadCoinWebView(coinWebView, localCoinH5Path, type);
                    } else {
                        playCoinAnimation(holder.amountContainerCopy, type);
                    }
                }
            }
        }
    };

    /**
     * The header counterpart of positionHandler: it asks the pager adapter for the next item from
     * the current page, or from startPagerPosition when the pager reports -1, and credits and
     * animates coins on that page's holder.
     */
    private Handler igeVideoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (pagerAdapter == null && pagerRecyclerView == null) {
                return;
            }
            int pos = pagerAdapter.playNextItem(pagerRecyclerView.getmCurrentPosition() != -1 ? pagerRecyclerView.getmCurrentPosition() : startPagerPosition);
            SenLogger.e(TAG, " igevideo  pos " + pos);
            if (pos >= 0 && currentOffer != null) {
                pagerRecyclerView.scrollToPosition(pos);
                pagerRecyclerView.setFocusable(true);
                VideoPagerAdapter.OfferViewHolder holder = (VideoPagerAdapter.OfferViewHolder) pagerRecyclerView.findViewHolderForAdapterPosition(pos);
                if (holder != null) {
                    int currentCoinAmount = 0;
                    String currencyAmount = PrefsUtils.getString(OfferWallActivity.this, "CurrencyAmount", "0");
                    currentCoins = Integer.parseInt(currencyAmount);
                    if (currentOffer.getAdCurrencyAmount() != null && !TextUtils.isEmpty(currentOffer.getAdCurrencyAmount())) {
                        currentCoinAmount = Integer.parseInt(currentOffer.getAdCurrencyAmount());
                    }
                    int coinAmount = Integer.parseInt(currencyAmount) + currentCoinAmount;
                    PrefsUtils.putString(OfferWallActivity.this, "CurrencyAmount", coinAmount + "");
                    int type = wallMode;
                    if (android.os.Build.VERSION.SDK_INT < 21) {
                        if (type == 2) {
                            type = 0;
                        }
                    }
                    AppwallAnimation appwallAnimation = AdSdkController.getInstance().getAnimation(type);
                    String localCoinH5Path = null;
                    if (appwallAnimation != null) {
                        localCoinH5Path = StorageUtils.getStoragePath(OfferWallActivity.this, "localCoinH5") + UrlUtils.toFileName(appwallAnimation.getUrl());
                    }
                    if (localCoinH5Path != null && type == 1 && new File(localCoinH5Path).exists()) {
                        loadCoinWebView(holder.webView, localCoinH5Path, type);
                    } else if (localCoinH5Path != null && type == 2 && new File(localCoinH5Path).exists()) {
                        loadCoinWebView(coinWebView, localCoinH5Path, type);
                    } else {
                        playCoinAnimation(holder.amountContainerCopy, type);
                    }
                }
            }
        }
    };

    /**
     * Set by both click listeners; clickX and clickY are the screen coordinates in pixels of the
     * tapped image's top-left corner.
     */
    Offer currentOffer;
    int clickX;
    int clickY;

    /**
     * Balance before the latest credit, used as the start value of the counter animation.
     */
    int currentCoins;
    WebSettings webSettings;
    String coinH5Url;

    /**
     * Exposed to the coin page as "CoinInterface". Its methods run off the UI thread, so each view
     * change is posted. onFinish("first") animates the counter from currentCoins to the stored
     * balance, while onFinish("last") and onFinish() hide the WebView.
     */
    class CoinJsInterface {
        WebView webView;

        public CoinJsInterface(WebView webView) {
            this.webView = webView;
        }

        @JavascriptInterface
        public void onStart() {

        }

        @JavascriptInterface
        public void first() {

        }

        @JavascriptInterface
        public void onFinish(String type) {
            if ("first".equals(type)) {
                coinIconView.post(new Runnable() {
                    @Override
                    public void run() {
                        String currencyAmount = PrefsUtils.getString(OfferWallActivity.this, "CurrencyAmount", "0");
                        coinIconView.startAnimation(coinAnimation);
                        coinIconView.animateValue(currentCoins, Integer.parseInt(currencyAmount));
                    }
                });
            } else if ("last".equals(type)) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.setVisibility(View.GONE);
                    }
                });
            }
        }

        @JavascriptInterface
        public void onFinish() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Called from onPageFinished, so the page's init function exists when it runs. The config
     * carries the reward amount, the highlight color, the cover icon path when that file exists
     * and, for type 2, the start and end points of the coin flight.
     */
    private void sendCoinInitScript(final WebView coinWebView, final int type) {
        if (coinWebView != null) {
            coinWebView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        coinWebView.setVisibility(View.VISIBLE);
                        JSONObject initConfigObj = new JSONObject();
                        // Integer.parseInt needs a decimal amount here; any failure is caught
                        // below and the init call is then not made.
                        initConfigObj.put("rewardAmount", Integer.parseInt(clickedItem.getOffer().getAdCurrencyAmount()));
                        initConfigObj.put("rewardTextColor", placementInfo.getHighlightColor());
                        if (!TextUtils.isEmpty(coinIconPath) && new File(coinIconPath).exists()) {
                            initConfigObj.put("coinIcon", coinIconPath);
                        }
                        if (type == 2) {
                            int[] location = new int[2];
                            coinImageView.getLocationOnScreen(location);
                            int x = location[0];
                            int y = location[1];
                            DisplayMetrics dm = getResources().getDisplayMetrics();
                            int width = dm.widthPixels;
                            int height = dm.heightPixels;
                            SenLogger.d(TAG, "width:" + width + " height: " + height);
                            // Points are percentages of the screen size: a click at (540, 960) on
                            // 1080 by 1920 gives [50, 50], moved to [46, 44] for itemStyle 0 or
                            // [50, 46] for itemStyle 1.
                            int[] start = new int[]{(int) ((float) clickX / width * 100.0f), (int) ((float) clickY / height * 100.0f)};
                            if (itemStyle == 0) {
                                start[0] -= 4;
                                start[1] -= 6;
                            } else {
                                start[1] -= 4;
                            }
                            // The target is the top-left coin image; at (40, 80) on 1080 by 1920
                            // it gives [3, 4] after truncation.
                            int[] to = new int[]{(int) ((float) x / width * 100.0f), (int) ((float) y / height * 100.0f)};
                            JSONArray arrS = new JSONArray();
                            arrS.put(start[0]);
                            arrS.put(start[1]);
                            JSONArray arrT = new JSONArray();
                            arrT.put(to[0]);
                            arrT.put(to[1]);
                            SenLogger.d(TAG, "start:" + arrS.toString() + " to: " + arrT.toString());
                            initConfigObj.put("from", arrS);
                            initConfigObj.put("to", arrT);
                        }
                        String initConfigStr = initConfigObj.toString();
                        // pass the config as an escaped JS string literal
                        String initScript = "javascript:init(" + JSONObject.quote(initConfigStr) + ")";
                        if (coinWebView != null) {
                            coinWebView.loadUrl(initScript);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void loadCoinWebView(final WebView coinWebView, final String coinH5Path, final int type) {
        coinWebView.post(new Runnable() {
            @Override
            public void run() {
                coinWebView.setVisibility(View.VISIBLE);
                webSettings = coinWebView.getSettings();
                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setJavaScriptEnabled(true);//支持js
                webSettings.setSupportZoom(false);
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                webSettings.setDomStorageEnabled(true);

                String catheDir = getCacheDir().getAbsolutePath();
                webSettings.setAppCachePath(catheDir);
                webSettings.setAllowFileAccess(true);
                webSettings.setAppCacheEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                if (Build.VERSION.SDK_INT >= 21) {
                    coinWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                }
                if (Build.VERSION.SDK_INT >= 17) {
                    webSettings.setMediaPlaybackRequiresUserGesture(false);
                }
                // 隐藏水平滚动条
                coinWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                coinWebView.setVerticalScrollBarEnabled(true);
                coinWebView.setHorizontalScrollBarEnabled(false);
                coinWebView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                coinWebView.addJavascriptInterface(new CoinJsInterface(coinWebView), "CoinInterface");
                // Link navigation inside the page is handed to AdSdkController.loadInPlace, and
                // page completion triggers sendCoinInitScript with the same view and type.
                coinWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return AdSdkController.loadInPlace(view, url);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        sendCoinInitScript(coinWebView, type);
                    }
                });
                coinH5Url = "file://" + coinH5Path;
                coinWebView.loadUrl(coinH5Url);
            }
        });
    }

    /**
     * The offer lists are handed over through static fields instead of intent extras; the activity
     * then reads them in refreshOffers. Wall types "1", "3" and "5" open OfferWallPortActivity and
     * all others OfferWallLandActivity. FLAG_ACTIVITY_NEW_TASK lets a non-activity context start
     * the screen.
     */
    public static void launchOfferWall(Context context, String placementId, String rewardedUserId,
                                       String wallTypeStr, String uuid, ArrayList<AdOffer> videoOffers, ArrayList<AdOffer> igeOffers) {
        OfferWallActivity.staticVideoOffers = videoOffers;
        OfferWallActivity.staticIgeOffers = igeOffers;
        boolean isPortrate = TextUtils.equals(wallTypeStr, "3") ||
                TextUtils.equals(wallTypeStr, "1") ||
                TextUtils.equals(wallTypeStr, "5");
        if (isPortrate) {
            Intent intent = new Intent(context, OfferWallPortActivity.class);
            intent.putExtra("placementId", placementId);
            intent.putExtra("userid", rewardedUserId);
            intent.putExtra("uuid", uuid);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, OfferWallLandActivity.class);
            intent.putExtra("placementId", placementId);
            intent.putExtra("userid", rewardedUserId);
            intent.putExtra("uuid", uuid);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onPlacementLoaded(String placementId) {
        if (TextUtils.isEmpty(placementId)) {
            return;
        }
    }

    /**
     * Shows the view and plays a scale from 1.0 to 1.2 about its centre over 1000 ms together with
     * a move upward by its own height over 800 ms, so a 60 px tall view rises 60 px.
     */
    public void playCoinAnimation(final View imageView, int type) {
        imageView.setVisibility(View.VISIBLE);
        //平移动画
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1.0f);
        translateAnimation.setDuration(800);
        translateAnimation.setRepeatCount(0);
        //渐变动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(600);
        alphaAnimation.setRepeatCount(0);
        //缩放动画
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1.0f, 1.2f, 1.0f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        scaleAnimation.setDuration(1000);
        scaleAnimation.setRepeatCount(0);
        // Passing false lets each child keep its own interpolator; the set ends when the longer
        // 1000 ms scale finishes.
        AnimationSet scaleAnimationSet = new AnimationSet(false);
        scaleAnimationSet.addAnimation(scaleAnimation);
        scaleAnimationSet.addAnimation(translateAnimation);
        scaleAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the set ends the view is hidden and the top-left counter pulses and counts
                // from currentCoins to the stored balance.
                imageView.setVisibility(View.INVISIBLE);
                coinIconView.post(new Runnable() {
                    @Override
                    public void run() {
                        String currencyAmount = PrefsUtils.getString(OfferWallActivity.this, "CurrencyAmount", "0");
                        coinIconView.startAnimation(coinAnimation);
                        coinIconView.animateValue(currentCoins, Integer.parseInt(currencyAmount));
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imageView.startAnimation(scaleAnimationSet);
    }

    /**
     * Fallback setup for the shared loader: thread priority NORM_PRIORITY - 2, which is 3, one
     * in-memory size per image, MD5 names for disk files and a 50 MiB disk cache.
     */
    private void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        // LIFO processing loads the most recently requested images first, which favours rows that
        // have just scrolled into view.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        ImageLoader.getInstance().init(config.build());
    }
}
