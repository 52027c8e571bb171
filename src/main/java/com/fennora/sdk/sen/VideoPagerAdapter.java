/*
 * Binds ad offers into the cards of a paged RecyclerView that scrolls without end, mapping each
 * virtual position back onto the offer list by modulo. The constructor measures the card width and
 * builds the shared drawables and image options once, using the end-card style. setItems must
 * supply the list before anything is bound. bindHolder fills each holder with the formatted reward
 * amount, text, images and colours, records a locally cached cover in the database once per path,
 * and wires clicks to the callback from setClickCallback. playNextItem hands out ready offers one
 * at a time by marking them paused, and getCurrentHolder finds the holder at the pager's current
 * position.
 */
package com.fennora.sdk.sen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.fennora.sdk.R;
import com.fennora.sdk.events.DataBaseStorage;
import com.fennora.sdk.model.CacheRecord;
import com.fennora.sdk.offer.AdOffer;
import com.fennora.sdk.offer.EndCardStyle;
import com.fennora.sdk.offer.Offer;
import com.fennora.sdk.sen.videob.ScreenUtils;
import com.fennora.sdk.sen.view.PagerRecyclerView;
import com.fennora.sdk.utils.DimenUtils;
import com.fennora.sdk.utils.FileUtils;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.websdk.storage.StorageUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * video 列表适配器
 */
public class VideoPagerAdapter extends RecyclerView.Adapter<VideoPagerAdapter.OfferViewHolder> {
    private final String TAG = "ListAdapter";
    /**
     * End-card style that supplies the colours and the amount icon URL. When it is null, fixed
     * default colours are used and no amount icons are loaded.
     */
    EndCardStyle config;
    /**
     * List behind every virtual position. It is null until setItems runs, and getItemCount reports
     * 0 in the meantime.
     */
    ArrayList<AdOffer> items;
    private Context context;
    private PagerRecyclerView pager;
    /**
     * 触发播放的位置标识
     */
    private int playPosition = -1;

    /**
     * 是否正在播放
     */
    private boolean isPlaying = false;
    /**
     * Card width in pixels. It is fixed at construction and applied to every bound holder's
     * layBox.
     */
    private int itemWidth;
    private int screenHeight;
    /**
     * Pager's top edge in screen pixels, filled by the one-shot layout listener in init.
     */
    private int screenY;
    /**
     * The three drawables are single shared instances. Every card that receives one points at the
     * same object, so changing its colour or corners changes all of those cards at once.
     */
    private GradientDrawable orangeBackground;
    private GradientDrawable grayBackground;
    /**
     * Process-wide Universal Image Loader singleton, initialised in init if nothing has done so
     * yet.
     */
    private ImageLoader imageLoader;
    private DisplayImageOptions roundedOptions;
    private DisplayImageOptions plainOptions;
    private final String TYPE_ONE = "1";
    private final String TYPE_TWO = "2";
    private final String TYPE_THREE = "3";
    private final String TYPE_FOUR = "4";
    private final String TYPE_FIVE = "5";
    private GradientDrawable cornerBackground;
    /**
     * Local cover paths already written to the database, keyed by path. Entries are only ever
     * added, never removed, for the life of the adapter.
     */
    HashMap<String, Object> cache = new HashMap<String, Object>();
    /**
     * Holder from the most recent bindHolder call. During scrolling this can be a neighbour of the
     * visible card, which is why getCurrentHolder looks the holder up through the pager instead.
     */
    OfferViewHolder currentHolder;
    /**
     * Receiver for card and album clicks. While it is null, bindHolder attaches no listeners.
     */
    private OfferwallAdapter.OnOfferClickListener clickCallback;

    /**
     * Stores the context, pager and style, derives itemWidth, and then builds all
     * position-independent resources in init.
     */
    public VideoPagerAdapter(Context context, PagerRecyclerView pager, EndCardStyle config) {
        this.context = context;
        this.pager = pager;
        this.config = config;
        // Card width is the screen width minus a 20dp margin on each side. At 3x density on a
        // 1080px screen, this gives 1080 - 120 = 960px.
        this.itemWidth = ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(context, 20) * 2;
        // init reads both config and pager, so it must run after both are assigned above.
        init();
    }

    /**
     * Stores the given list itself, not a copy, and does not notify the adapter of the change.
     */
    public void setItems(ArrayList<AdOffer> items) {
        // A null list is replaced by an empty one, so getItemCount reports 0 instead of binding.
        if (items != null)
            this.items = items;
        else
            this.items = new ArrayList<>();
    }

    /**
     * Builds everything that does not depend on a position: the screen height, the image loader,
     * the screen-position listener, three coloured drawables and two sets of display options.
     */
    private void init() {
        screenHeight = ScreenUtils.getScreenHeight(pager.getContext());

        // ImageLoader is a shared singleton, so it is configured only if nothing else has done so
        // already.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(pager.getContext()));
        }

        //初始化UIL
        imageLoader = ImageLoader.getInstance();

        //获取自身坐标
        pager.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        int[] l = new int[2];
                        // getLocationOnScreen fills the array with x first and then y, so l[1] is
                        // the pager's top edge.
                        pager.getLocationOnScreen(l);
                        screenY = l[1];

                        // The listener removes itself after the first layout pass, so screenY is
                        // recorded once. Until that pass runs, screenY stays 0.
                        pager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

        // 创建橙色背景
        orangeBackground = new GradientDrawable();
        orangeBackground.setShape(GradientDrawable.RECTANGLE);
        orangeBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        orangeBackground.setCornerRadius(DimenUtils.dpToPx(4)); // 设置圆角半径
        // isValidColor accepts the #RRGGBB and #AARRGGBB forms Color.parseColor takes. Any other
        // value falls back to the default colour.
        if (config != null) {
            orangeBackground.setColor(isValidColor(config.getProgressColor()) ? Color.parseColor(config.getProgressColor()) : Color.parseColor("#ffff9600"));
        } else {
            orangeBackground.setColor(Color.parseColor("#ffff9600")); // 设置橙色
        }
        // 创建灰色背景
        grayBackground = new GradientDrawable();
        grayBackground.setShape(GradientDrawable.RECTANGLE);
        grayBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        grayBackground.setCornerRadius(DimenUtils.dpToPx(4)); // 设置圆角半径
        if (config != null) {
            // Same check as for the orange background; a missing or malformed subtitle colour
            // gives #666666.
            grayBackground.setColor(isValidColor(config.getSubtitleColor()) ? Color.parseColor(config.getSubtitleColor()) : Color.parseColor("#666666"));
        } else {
            grayBackground.setColor(Color.parseColor("#666666")); // 设置灰色背景
        }
        // 创建背景
        cornerBackground = new GradientDrawable();
        cornerBackground.setShape(GradientDrawable.RECTANGLE);
        cornerBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // 左上角和右上角的圆角半径大
        cornerBackground.setCornerRadii(new float[]{
                DimenUtils.dpToPx(4), DimenUtils.dpToPx(4),  // 左上角
                DimenUtils.dpToPx(4), DimenUtils.dpToPx(4),  // 右上角
                0, 0,                                        // 右下角
                0, 0                                         // 左下角
        });
        if (config != null) {
            // A missing or malformed secondary colour falls back to #F6FCFF for the top strip.
            cornerBackground.setColor(isValidColor(config.getSecondaryColor()) ? Color.parseColor(config.getSecondaryColor()) : Color.parseColor("#F6FCFF"));
        } else {
            cornerBackground.setColor(Color.parseColor("#F6FCFF"));
        }

        // RGB_565 stores two bytes per pixel with no alpha channel. Rounded images get 8dp
        // corners, while plainOptions keeps square edges.
        roundedOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.mipmap.san_wall_loading)
                .displayer(new RoundedBitmapDisplayer(DimenUtils.dpToPx(8)))
                .build();
        plainOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.mipmap.san_wall_loading)
                .build();
    }

    /**
     * Every holder comes from the same item_video layout, whatever parent or view type is passed.
     */
    public OfferViewHolder createHolder(ViewGroup parent, int viewType) {
        // With a null root, the layout_* attributes on the item's root are not applied. The width
        // is set afterwards on layBox instead.
        View view = View.inflate(context, R.layout.item_video, null);
        return new OfferViewHolder(view);
    }

    /**
     * Called by onBindViewHolder for each virtual position. The modulo of the position picks the
     * offer, while the unwrapped position is compared with the pager's current position and with
     * playPosition.
     */
    public void bindHolder(final VideoPagerAdapter.OfferViewHolder holder, int position) {
        applyItemWidth(holder);
        // Positions are virtual and only ever bound while items is non-empty, because getItemCount
        // returns 0 otherwise. That keeps this modulo away from zero.
        AdOffer adOffer = getItem(position % items.size());
        Offer offer = adOffer.getOffer();
        currentHolder = holder;
        // The cover URL itself is used as the file name under the local_cover directory. If that
        // file exists, it replaces the wall icon.
        String tempLocalPath = StorageUtils.getStoragePath(context, "local_cover") + File.separator + offer.getIgeVideoCoverUrl();
        // This is the same offer as adOffer above. Its isReady result decides both the background
        // and the sponsored flag.
        boolean isAvailable = items.get(position % items.size()).isReady();
        // Ready offers get the gray background and the rest get the orange one. Their colours come
        // from the subtitle and progress colours in config.
        if (isAvailable) {
            holder.amountContainer.setBackground(grayBackground);
        } else {
            holder.amountContainer.setBackground(orangeBackground);
        }
        // A null amount becomes empty text. That skips the formatting below, so the view shows
        // only the optional '+' prefix.
        String currencyAmountString = offer.getAdCurrencyAmount() == null ? "" : offer.getAdCurrencyAmount();
        if (currencyAmountString != null && !TextUtils.isEmpty(currencyAmountString)) {
            // amountOfFloat starts equal to result and is used only when a suffix is chosen.
            // Float.parseFloat also accepts forms such as '1e3' or ' 1500 ', which become 1.00k
            // and 1.50k.
            float amountOfFloat = Float.parseFloat(currencyAmountString);
            String suffix = "";
            float result = Float.parseFloat(currencyAmountString);
            // Large amounts are scaled to one thousand-step unit with two decimals. 1500 becomes
            // "1.50k" and 2500000 becomes "2.50M". Below 1000 the original text is kept as is, so
            // "500" stays "500". The amount must parse as a float, or parseFloat throws.
            if (result >= 1000.0 && result < 1000000.0) {
                amountOfFloat = (float) (result / 1000.0);
                suffix = "k";
            } else if (result >= 1000000.0 && result < 1000000000.0) {
                amountOfFloat = (float) (result / 1000000.0);
                suffix = "M";
            } else if (result >= 1000000000.0 && result < 1000000000000.0) {
                amountOfFloat = (float) (result / 1000000000.0);
                suffix = "B";
            } else if (result >= 1000000000000.0 && result < 1000000000000000.0) {
                amountOfFloat = (float) (result / 1000000000000.0);
                suffix = "T";
            } else if (result >= 1000000000000000.0) {
                amountOfFloat = (float) (result / 1000000000000000.0);
                suffix = "Z";
            }
            if (!TextUtils.isEmpty(suffix)) {
                // DecimalFormat rounds half-even and uses the default locale's symbols, so 1234567
                // becomes 1.23M and some locales show a comma as the decimal separator.
                DecimalFormat df = new DecimalFormat("0.00");
                currencyAmountString = df.format(amountOfFloat) + suffix;
            }
        }
        // The "+" prefix is added only when the SDK config and its wall settings both exist and
        // enable it.
        if (AdSdkController.getInstance().getSdkConfig() != null && AdSdkController.getInstance().getSdkConfig().getSettings() != null) {
            if (AdSdkController.getInstance().getSdkConfig().getSettings().isShowPlusSign()) {
                // The amount text and its copy always receive the same string.
                holder.amountText.setText("+" + currencyAmountString);
                holder.amountTextCopy.setText("+" + currencyAmountString);
            } else {
                holder.amountText.setText("" + currencyAmountString);
                holder.amountTextCopy.setText("" + currencyAmountString);
            }
        } else {
            holder.amountText.setText("" + currencyAmountString);
            holder.amountTextCopy.setText("" + currencyAmountString);
        }
        // A cover found on disk goes into the small icon view. The album view below always loads
        // the remote cover URL.
        if (FileUtils.exists(tempLocalPath)) {
            String formerPath = "file://" + tempLocalPath;
            imageLoader.displayImage(formerPath, holder.icon, roundedOptions);
            CacheRecord record = new CacheRecord();
            record.setCoverPath(tempLocalPath);
            // The update time is the bind time in milliseconds, written as a decimal string.
            record.setUpdateTime(System.currentTimeMillis() + "");
            // The cache map lets each local cover path be written to the database at most once per
            // adapter instance. Later binds of the same path only display the image.
            if (!cache.containsKey(tempLocalPath)) {
                cache.put(tempLocalPath, record);
                DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(record, 2);
            }
        } else {
            imageLoader.displayImage(offer.getWallIcon(), holder.icon, roundedOptions);
        }
        // The album image and the tips icon load straight from the offer's URLs. The album gets
        // rounded corners and the tips icon keeps square ones.
        imageLoader.displayImage(offer.getIgeVideoCoverUrl(), holder.albumImage, roundedOptions);
        imageLoader.displayImage(offer.getIconUrl(), holder.tipsIcon, plainOptions);

        // Without config, the amount icons stay unset and the text keeps its layout colours.
        if (config != null) {
            // Both amount icons load the same URL taken from config.
            imageLoader.displayImage(config.getUrl(), holder.amountIcon, roundedOptions);
            imageLoader.displayImage(config.getUrl(), holder.amountIconCopy, roundedOptions);
            setTextColorIfValid(holder.title, config.getButtonColor());
            // The tips colour is a fixed value, not read from config, but it is still applied only
            // when config exists.
            setTextColorIfValid(holder.tips, "#A6A6A9");
            setTextColorIfValid(holder.amountText, config.getHighlightColor());
            setTextColorIfValid(holder.amountTextCopy, config.getHighlightColor());
        }
        holder.title.setText(offer.getWallTitle());
        holder.tips.setText(offer.getWallTips());
        // Every card's top layout receives the same cornerBackground instance.
        holder.topLayout.setBackground(cornerBackground);
        // The unwrapped position is compared, so only the exact virtual position keeps its
        // container children. With 3 items, positions 4 and 7 show the same offer, but only one of
        // them can match.
        if (pager.getmCurrentPosition() == position) {
            if (!adOffer.isAvailable()) {
                SenLogger.e("OfferWallActivity", " isMediationAvailable == false  " + position);
            }
            SenLogger.e("OfferWallActivity", " == positon  " + position);
        } else {
            // Positions other than the pager's current one have their container cleared. This
            // stops a recycled holder from keeping content from the item it showed before.
            holder.layoutContainer.removeAllViews();
            SenLogger.e("OfferWallActivity", " != positon  " + position);
        }
        //开始播放的时候要隐藏遮罩
        holder.albumImage.setVisibility(playPosition == position ? View.GONE : View.VISIBLE);
        // The album image and the play icon are hidden together, and only at the exact virtual
        // position equal to playPosition. The starting value of -1 matches no position.
        holder.playIcon.setVisibility(playPosition == position ? View.GONE : View.VISIBLE);

        // Listeners are attached only while a callback is set. Holders bound before
        // setClickCallback keep no listener until they are bound again. The card reports type "4"
        // and the album reports type "5".
        if (clickCallback != null) {
            boolean sponsored = false;
            // Sponsored mirrors isReady for this offer.
            if (isAvailable)
                sponsored = true;
            // Each bind creates new listener objects that capture this position and offer,
            // replacing the listeners from the holder's previous bind.
            holder.card.setOnClickListener(new ItemClickListener(position, adOffer, TYPE_FOUR, holder.amountIcon, sponsored));
            holder.albumLayout.setOnClickListener(new ItemClickListener(position, adOffer, TYPE_FIVE, holder.amountIcon, sponsored));
        }
    }

    /**
     * Changes the layout params that layBox already got from inflation, then sets them back on the
     * view so the new width triggers a layout pass.
     */
    private void applyItemWidth(VideoPagerAdapter.OfferViewHolder holder) {
        ViewGroup.LayoutParams slotParams = holder.layBox.getLayoutParams();
        slotParams.width = itemWidth;
        holder.layBox.setLayoutParams(slotParams);
    }

    /**
     * 获取下一个item
     */
    public int playNextItem(int position) {
        // The scan always starts at index 0, whatever position is passed, so offers are taken in
        // list order. With A and B both ready, the first call pauses A, the second pauses B and a
        // third returns -1.
        int next = -1;
        if(items == null){
            return  next;
        }
        for (int i = 0; i < items.size(); i++) {
            // Each ready, unpaused offer is handed out once: the first match is marked paused, so
            // later calls skip it. The passed position is returned unchanged, not the list index.
            // The result is -1 when nothing qualifies or items is null.
            if (items.get(i).isReady() && !items.get(i).isPaused()) {
                next = position;
                SenLogger.e("offerwall",position+"  mPlayPosition "+playPosition);
                // Setting the paused flag is the only state change here. This method never clears
                // the flag, so each offer can be taken at most once through it.
                items.get(i).setPaused(true);
                break;
            }
        }
        return next;
    }

    /**
     * The index must be inside the list. Callers pass an already wrapped position.
     */
    public AdOffer getItem(int position) {
        // A null list gives null. An index outside the list throws IndexOutOfBoundsException from
        // ArrayList.get.
        if (items == null)
            return null;
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        if (items == null)
            return 0;
        if (items.size() == 0) {
            return 0;
        } else {
            // A non-empty list reports Integer.MAX_VALUE items, so the pager scrolls without end.
            // Every position is mapped back onto the list with position % items.size(). With 3
            // items, position 7 shows item 1.
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Unlike currentHolder, which is just the last holder bound, this looks up the holder the
     * pager reports as current.
     */
    public VideoPagerAdapter.OfferViewHolder getCurrentHolder() {
        // The result is null for a negative position, or when no holder is currently attached at
        // that position.
        if (pager.getmCurrentPosition() < 0)
            return null;
        return getHolderAt(pager.getmCurrentPosition());
    }

    /**
     * When the colour string is malformed or the view is null, the text colour is left as it was.
     * A recycled holder then keeps the colour from its earlier bind.
     */
    private void setTextColorIfValid(TextView textView, String color) {
        if (isHexColor(color) && textView != null) {
            textView.setTextColor(Color.parseColor(color));
        }
    }

    /**
     * Same check as isValidColor, under another name.
     */
    private boolean isHexColor(String color) {
        return isValidColor(color);
    }

    /**
     * Accepts '#' followed by exactly 6 or 8 hex digits, such as '#ff9600' or '#ffff9600'. It
     * rejects '#fff', 'red' and null, even though Color.parseColor would accept 'red'.
     */
    public boolean isValidColor(String color) {
        if (!TextUtils.isEmpty(color) && color.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})")) {
            return true;
        }
        return false;
    }

    private VideoPagerAdapter.OfferViewHolder getHolderAt(int position) {
        // RecyclerView finds only holders that are currently laid out, so a position that is off
        // screen gives null.
        RecyclerView.ViewHolder holderForAdapterPosition = pager.findViewHolderForAdapterPosition(position);
        // The result is null when the holder at that position is not an OfferViewHolder.
        if (holderForAdapterPosition != null && holderForAdapterPosition instanceof VideoPagerAdapter.OfferViewHolder) {
            return (VideoPagerAdapter.OfferViewHolder) holderForAdapterPosition;
        }
        return null;
    }

    public void setClickCallback(OfferwallAdapter.OnOfferClickListener callback) {
        this.clickCallback = callback;
    }

    /**
     * Looks up every view of one item_video card by id once, so bindHolder can use the fields
     * directly. Each id that bindHolder uses must exist in that layout.
     */
    public static class OfferViewHolder extends RecyclerView.ViewHolder {
        public View card;
        public FrameLayout layoutContainer;
        public RelativeLayout layBox;
        public ImageView albumImage;
        public ImageView playIcon;
        public View albumLayout;
        public TextView title;
        public TextView tips;
        public ImageView icon;
        public ImageView tipsIcon;
        public RelativeLayout topLayout;
        public View amountContainer;
        public View amountContainerCopy;
        public WebView webView;
        public ImageView addIcon;
        public ImageView amountIcon;
        public TextView amountText;
        public ImageView addIconCopy;
        public ImageView amountIconCopy;
        public TextView amountTextCopy;

        public OfferViewHolder(View view) {
            super(view);
            this.icon = (ImageView) view.findViewById(R.id.ivIcon);
            this.topLayout = (RelativeLayout) view.findViewById(R.id.item_rl_top);
            this.amountContainer = view.findViewById(R.id.viewAmountContainer);
            this.amountContainerCopy = view.findViewById(R.id.viewAmountContainerCopy);
            this.webView = (WebView) view.findViewById(R.id.webView);
            this.tipsIcon = (ImageView) view.findViewById(R.id.ivTips);
            this.addIcon = (ImageView) view.findViewById(R.id.ivAdd);
            this.amountIcon = (ImageView) view.findViewById(R.id.ivAmount);
            this.amountText = (TextView) view.findViewById(R.id.tvAmount);
            this.addIconCopy = (ImageView) view.findViewById(R.id.ivAddCopy);
            this.amountIconCopy = (ImageView) view.findViewById(R.id.ivAmountCopy);
            this.amountTextCopy = (TextView) view.findViewById(R.id.tvAmountCopy);

            this.card = view.findViewById(R.id.card);
            this.layoutContainer = (FrameLayout) view.findViewById(R.id.layoutContainer);
            this.layBox = (RelativeLayout) view.findViewById(R.id.layBox);
            this.albumImage = (ImageView) view.findViewById(R.id.albumImage);
            this.playIcon = (ImageView) view.findViewById(R.id.playIcon);
            this.albumLayout = view.findViewById(R.id.album_layout);

            this.title = (TextView) view.findViewById(R.id.tv_title);
            this.tips = (TextView) view.findViewById(R.id.tvTips);
        }
    }

    /**
     * Captures the position, offer, click type, amount icon and sponsored flag at bind time. A
     * click therefore reports the values from the last bind, not the offer's current state.
     */
    private class ItemClickListener implements View.OnClickListener {
        private int position;
        private String type;
        private AdOffer item;
        private ImageView icon;
        private boolean sponsored;

        public ItemClickListener(int position, AdOffer item, String type, ImageView icon, boolean sponsored) {
            this.position = position;
            this.item = item;
            this.type = type;
            this.icon = icon;
            this.sponsored = sponsored;
        }

        @Override
        public void onClick(View v) {
            // Reads clickCallback when the click happens, not when the listener was created, so a
            // later setClickCallback also redirects existing listeners.
            clickCallback.onOfferClick(v, position, item, type, icon, sponsored);
        }
    }

    /**
     * RecyclerView calls these two methods. They only delegate to the public createHolder and
     * bindHolder.
     */
    @Override
    public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(OfferViewHolder holder, int position) {
        bindHolder(holder, position);
    }
}
