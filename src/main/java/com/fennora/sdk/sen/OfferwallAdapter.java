/*
 * Binds a list of AdOffer items into RecyclerView rows, optionally preceded by one header view at
 * adapter position 0. Subclasses supply only the row layout; the constructor builds the shared
 * backgrounds and image options once from the EndCardStyle, and onBindViewHolder then fills each
 * row with icons, title, tips and an abbreviated reward amount. Taps on three areas of a row go
 * through throttled listeners to the OnOfferClickListener, tagged by the area tapped. Every bound
 * row adds a key to shownKeys so getShownCount can report distinct displayed rows, and
 * markFirstPendingPosition walks the offer list to hand out ready offers one at a time.
 */
package com.fennora.sdk.sen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.fennora.sdk.R;
import com.fennora.sdk.events.DataBaseStorage;
import com.fennora.sdk.model.AdPlacement;
import com.fennora.sdk.model.CacheRecord;
import com.fennora.sdk.offer.AdOffer;
import com.fennora.sdk.offer.EndCardStyle;
import com.fennora.sdk.offer.Offer;
import com.fennora.sdk.utils.DimenUtils;
import com.fennora.sdk.utils.FileUtils;
import com.fennora.sdk.utils.ThrottledClickListener;
import com.fennora.websdk.storage.StorageUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public abstract class OfferwallAdapter extends RecyclerView.Adapter<OfferwallAdapter.OfferViewHolder>
{
    private Context context;
    private LayoutInflater inflater;
    /**
     * Null until setOffers is called; getItemCount treats null as an empty list, so no row is
     * bound before offers are set.
     */
    private ArrayList<AdOffer> offers;

    private OnOfferClickListener clickListener;
    private EndCardStyle wallConfig;
    /**
     * Process-wide Universal Image Loader singleton, initialised at most once in the constructor
     * and shared with any other user of it.
     */
    ImageLoader imageLoader;

    private AdPlacement placement;
    /**
     * These three drawables are created once and the same instances are set on every row, so a
     * change to one shows on all rows using it.
     */
    GradientDrawable infoBackground = null;
    GradientDrawable pendingBackground = null;
    GradientDrawable completedBackground = null;

    private DisplayImageOptions roundedImageOptions;
    private DisplayImageOptions imageOptions;

    //已显示的Offer
    private HashSet<String> shownKeys = new HashSet<>();

    /**
     * Sent as the type argument of onOfferClick to say which area was tapped: the icon, the centre
     * area, or the amount container.
     */
    private final String clickTagIcon = "1";
    private final String clickTagInfo = "2";
    private final String clickTagAmount = "3";

    /**
     * The constructor only reads wallConfig and placement; either may be null, in which case the
     * default colours and placement type are used.
     */
    public OfferwallAdapter(Context context, EndCardStyle wallConfig, AdPlacement placement)
    {
        this.context = context;
        this.wallConfig = wallConfig;
        this.placement = placement;
        this.inflater = LayoutInflater.from(context);
        // init on an already initialised ImageLoader is not repeated, since several adapters may
        // be created in one process.
        if(!ImageLoader.getInstance().isInited())//需要防止多次初始化
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        imageLoader = ImageLoader.getInstance();

        infoBackground = new GradientDrawable();
        infoBackground.setShape(GradientDrawable.RECTANGLE);
        infoBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        infoBackground.setCornerRadius(DimenUtils.dpToPx(4L));

        // Field initialisers run before the constructor body, so placementType stays "1" when
        // placement is null and is replaced by the wall type otherwise.
        if(placement != null)
            placementType = placement.getWallType();

        // isHexColor accepts the #RRGGBB and #AARRGGBB forms Color.parseColor takes; any other value
        // gets the default colour.
        if(wallConfig != null)
            infoBackground.setColor(isHexColor(wallConfig.getSecondaryColor()) ? Color.parseColor(wallConfig.getSecondaryColor()) : Color.parseColor("#F6FCFF"));
        else
            infoBackground.setColor(Color.parseColor("#F6FCFF"));

        pendingBackground = new GradientDrawable();
        pendingBackground.setShape(GradientDrawable.RECTANGLE);
        pendingBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        pendingBackground.setCornerRadius(DimenUtils.dpToPx(4L));
        if(wallConfig != null)
            pendingBackground.setColor(isHexColor(wallConfig.getProgressColor()) ? Color.parseColor(wallConfig.getProgressColor()) : Color.parseColor("#ffff9600"));
        else
            pendingBackground.setColor(Color.parseColor("#ffff9600"));

        completedBackground = new GradientDrawable();
        completedBackground.setShape(GradientDrawable.RECTANGLE);
        completedBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        completedBackground.setCornerRadius(DimenUtils.dpToPx(4L));
        if(wallConfig != null)
            completedBackground.setColor(isHexColor(wallConfig.getSubtitleColor()) ? Color.parseColor(wallConfig.getSubtitleColor()) : Color.parseColor("#666666"));
        else
            completedBackground.setColor(Color.parseColor("#666666"));

        // Rounded options (8dp corners) serve the wall icon and the currency icons; imageOptions,
        // without rounding, serves the tips icon. Both cache in memory and on disk and decode as
        // RGB_565, which has no alpha channel.
        roundedImageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.mipmap.san_wall_loading)
            .displayer(new RoundedBitmapDisplayer(DimenUtils.dpToPx(8L)))//设置成圆角图片
            .build();
        imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.mipmap.san_wall_loading)
            .build();
    }

    /**
     * True only for '#' followed by exactly 6 or 8 hex digits, for example "#FF9600" or
     * "#80FF9600"; "FF9600", "#FFF" and null or empty input return false. Used to screen config
     * colours before Color.parseColor.
     */
    public boolean isHexColor(String color)
    {
        if(!TextUtils.isEmpty(color) && color.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})"))
            return true;

        return false;
    }
    /**
     * Inflated for every non-header row; the layout must contain the view ids that OfferViewHolder
     * looks up and onBindViewHolder uses.
     */
    public abstract int getLayoutRes();

    private View headerView = null;//可添加一个头BANNER顶部

    /**
     * Adding or removing the header shifts every offer row by one position, so the whole list is
     * refreshed; passing null removes the header.
     */
    public void setHeaderView(View headerView)
    {
        this.headerView = headerView;
        notifyDataSetChanged();
    }

    public View getHeaderView() {
        return headerView;
    }

    /**
     * A null list is replaced by an empty one; the list is kept by reference and no notify call is
     * made here, so the caller must refresh the adapter.
     */
    public void setOffers(ArrayList<AdOffer> offers)
    {
        if(offers != null)
            this.offers = offers;
        else
            this.offers = new ArrayList<>();
    }

    public interface OnOfferClickListener
    {
        /**
         * position is the index into the offers list with the header excluded, type is one of the
         * click tags, animImg is the row's amount icon, and isReady is the value read when the row
         * was bound.
         */
        void onOfferClick(View view, int position, AdOffer offer, String type, ImageView animImg, boolean isReady);
    }

    public void setOnOfferClickListener(OnOfferClickListener listener)
    {
        this.clickListener = listener;
    }

    /**
     * Captures the offer, its index and readiness at bind time; each bind installs new instances,
     * replacing those from an earlier bind of the recycled row.
     */
    private class OfferClickListener extends ThrottledClickListener
    {
        private AdOffer offer;
        private int position;
        private String clickTag;
        private ImageView iconImage;
        private boolean isReady;

        public OfferClickListener(int position, AdOffer offer, String clickPlace, ImageView imageView, boolean isReady)
        {
            // 2000L is the throttle setting handed to ThrottledClickListener, which decides when
            // onDebouncedClick runs.
            super(2000L);
            this.position = position;
            this.offer = offer;
            this.clickTag = clickPlace;
            this.iconImage = imageView;
            this.isReady = isReady;
        }

        @Override
        public void onDebouncedClick(View view)
        {
            // Instances are created only while clickListener is non-null in onBindViewHolder.
            clickListener.onOfferClick(view, position, offer, clickTag, iconImage, isReady);
        }
    }

    /**
     * When it equals "5" and a wallConfig exists, the first amount text written in
     * onBindViewHolder gets a "+" prefix.
     */
    private String placementType = "1";
    @Override
    public OfferViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        // The header holder is built only for view type 0, which getItemViewType returns only for
        // position 0 with a header set.
        if(viewType == 0 && headerView != null)
            return new OfferHeaderViewHolder(headerView);

        // Inflating with a null parent means the row root's layout parameters are not resolved
        // against the RecyclerView.
        View view = inflater.inflate(getLayoutRes(), null);
        return new OfferViewHolder(view);
    }

    /**
     * Keys are local cover file paths and values their CacheRecord; a path is written to the
     * database only the first time this adapter binds it.
     */
    HashMap<String, Object> cachedPaths = new HashMap<>();

    @Override
    public void onBindViewHolder(OfferViewHolder holder, final int position)
    {
        // The header adds the key "0", so it counts once in getShownCount however often it is
        // rebound.
        if(getItemViewType(position) == 0)
        {
            shownKeys.add(position + "");
            return;
        }

        // With a header, adapter position 3 maps to offers index 2; without one the index equals
        // the position.
        int offerPosition = headerView != null ? position - 1 : position;
        // Cover images may already be stored in the "local_cover" storage folder under the offer's
        // wall icon name.
        String localFilePath = StorageUtils.getStoragePath(context,"local_cover") + File.separator + offers.get(offerPosition).getOffer().getWallIconName();
        Offer offer = offers.get(offerPosition).getOffer();
        if(FileUtils.exists(localFilePath))
        {
            imageLoader.displayImage("file://" + localFilePath, holder.iconView, roundedImageOptions);
            CacheRecord cacheRecord = new CacheRecord();
            cacheRecord.setCoverPath(localFilePath);
            // The update time is the current epoch time in milliseconds, stored as a string.
            cacheRecord.setUpdateTime(java.lang.System.currentTimeMillis() + "");
            if(!cachedPaths.containsKey(localFilePath))
            {
                cachedPaths.put(localFilePath, cacheRecord);
                DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cacheRecord, 2);
            }
        }
        else
        {
            imageLoader.displayImage(offer.getWallIcon(), holder.iconView, roundedImageOptions);
        }
        imageLoader.displayImage(offer.getIconUrl(), holder.tipsIcon, imageOptions);

        holder.titleView.setText("" + offer.getWallTitle());
        holder.tipsView.setText("" + offer.getWallTips());

        if(wallConfig != null && TextUtils.equals(placementType, "5"))
        {
            holder.amountView.setText("+" + offer.getAdCurrencyAmount());
            holder.amountViewCopy.setText("+" + offer.getAdCurrencyAmount());
        }
        else
        {
            holder.amountView.setText("" + offer.getAdCurrencyAmount());
            holder.amountViewCopy.setText("" + offer.getAdCurrencyAmount());
        }

        // Readiness picks the amount container background: completedBackground when ready,
        // pendingBackground otherwise.
        boolean isReady = offers.get(offerPosition).isReady();
        if (clickListener != null)
        {
            // All three listeners pass the same offer and the amount icon as the animation image;
            // only the click tag differs.
            holder.iconView.setOnClickListener(new OfferClickListener(offerPosition, offers.get(offerPosition), clickTagIcon, holder.amountIcon, isReady));
            holder.clickCenterArea.setOnClickListener(new OfferClickListener(offerPosition, offers.get(offerPosition), clickTagInfo, holder.amountIcon, isReady));
            holder.amountContainer.setOnClickListener(new OfferClickListener(offerPosition, offers.get(offerPosition), clickTagAmount, holder.amountIcon, isReady));
        }

        if(isReady)
            holder.amountContainer.setBackground(completedBackground);
        else
            holder.amountContainer.setBackground(pendingBackground);

        // Title takes the button colour, tips the description colour and both amount views the
        // highlight colour; any colour failing isHexColor leaves the layout colour in place.
        if(wallConfig != null)
        {
            imageLoader.displayImage(wallConfig.getUrl(), holder.amountIcon, roundedImageOptions);
            imageLoader.displayImage(wallConfig.getUrl(), holder.amountIconCopy, roundedImageOptions);
            //标题颜色
            applyTextColor(holder.titleView, wallConfig.getButtonColor());
            //提示颜色
            applyTextColor(holder.tipsView, wallConfig.getDescriptionColor());
            //奖励颜色
            applyTextColor(holder.amountView, wallConfig.getHighlightColor());
            applyTextColor(holder.amountViewCopy, wallConfig.getHighlightColor());
        }

        // Abbreviate large amounts with a k/M/B/T/Z suffix
        String currencyAmountStr = offer.getAdCurrencyAmount();
        if(currencyAmountStr != null && !TextUtils.isEmpty(currencyAmountStr))
        {
            String unit = "";
            // Float.parseFloat throws NumberFormatException on a non-numeric amount; amounts below
            // 1000 keep their original string, so "250" stays "250".
            float value = Float.parseFloat(currencyAmountStr);
            float valueCurrencyExp = Float.parseFloat(currencyAmountStr);
            // Each range divides by its power of 1000: "12500" gives 12.5 and "12.50k", "2500000"
            // gives 2.5 and "2.50M"; values of 10^15 and above all use "Z".
            if(valueCurrencyExp >= 1000.0 && valueCurrencyExp < 1000000.0)
            {
                value = (float) (valueCurrencyExp / 1000.0);
                unit += "k";
            }
            else if(valueCurrencyExp >= 1000000.0 && valueCurrencyExp < 1000000000.0)
            {
                value = (float) (valueCurrencyExp / 1000000.0);
                unit += "M";
            }
            else if(valueCurrencyExp >= 1000000000.0 && valueCurrencyExp < 1000000000000.0)
            {
                value = (float) (valueCurrencyExp / 1000000000.0);
                unit += "B";
            }
            else if(valueCurrencyExp >= 1000000000000.0 && valueCurrencyExp < 1000000000000000.0)
            {
                value = (float) (valueCurrencyExp / 1000000000000.0);
                unit += "T";
            }
            else if(valueCurrencyExp >= 1000000000000000.0)
            {
                value = (float) (valueCurrencyExp / 1000000000000000.0);
                unit += "Z";
            }

            if(!TextUtils.isEmpty(unit))
            {
                // DecimalFormat built from a pattern uses the default locale's symbols, so the
                // decimal separator may be a comma; the pattern always shows two decimals.
                DecimalFormat df = new DecimalFormat("0.00");
                currencyAmountStr = df.format(value) + unit;
            }
        }

        // This final setText replaces the amount text written earlier, so rows show the
        // abbreviated string, prefixed with "+" only when the SDK settings ask for it.
        if(AdSdkController.getInstance().getSdkConfig() != null && AdSdkController.getInstance().getSdkConfig().getSettings() != null)
        {
            if(AdSdkController.getInstance().getSdkConfig().getSettings().isShowPlusSign())
            {
                holder.amountView.setText("+" + currencyAmountStr);
                holder.amountViewCopy.setText("+" + currencyAmountStr);
                // Both add icons are hidden in every branch; only the text carries any plus sign.
                holder.addIcon.setVisibility(View.GONE);
                holder.addIconCopy.setVisibility(View.GONE);
            }
            else
            {
                holder.amountView.setText("" + currencyAmountStr);
                holder.amountViewCopy.setText("" + currencyAmountStr);
                holder.addIcon.setVisibility(View.GONE);
                holder.addIconCopy.setVisibility(View.GONE);
            }
        }
        else
        {
            holder.amountView.setText("" + currencyAmountStr);
            holder.amountViewCopy.setText("" + currencyAmountStr);
            holder.addIcon.setVisibility(View.GONE);
            holder.addIconCopy.setVisibility(View.GONE);
        }

        // infoContainer is an ImageView, so the shared info background is set as its image rather
        // than its background.
        holder.infoContainer.setImageDrawable(infoBackground);
        // shownKeys is a set, so rebinding the same offer id while scrolling does not raise the
        // count.
        shownKeys.add(offer.getOfferid());
    }

    /**
     * Counts distinct keys: offer ids of bound rows plus "0" once the header has been bound.
     */
    public int getShownCount()
    {
        if(shownKeys != null)
            return shownKeys.size();

        return 0;
    }

    /**
     * Views that are null, or colours not in a #RRGGBB or #AARRGGBB form, keep the colour set in
     * the layout.
     */
    private void applyTextColor(TextView textView, String color)
    {
        if(isHexColorString(color) && textView != null)
            textView.setTextColor(Color.parseColor(color));
    }

    private boolean isHexColorString(String color)
    {
        return isHexColor(color);
    }

    /**
     * Returns the adapter position of the first offer that is ready and not yet paused, or -1 if
     * there is none or offers is null.
     */
    public int markFirstPendingPosition()
    {
        int pendingPosition = -1;

        if(offers == null) return pendingPosition;

        for(int i = 0; i < offers.size(); i++)
        {
            if(offers.get(i).isReady() && !offers.get(i).isPaused())
            {
                // The index is shifted by one when a header exists, so the result can be used
                // directly as an adapter position.
                pendingPosition = headerView != null ? i + 1 : i;
                // Marking the offer paused makes the next call move on to the following ready
                // offer; once all ready offers are paused every call returns -1.
                offers.get(i).setPaused(true);
                break;
            }
        }
        return pendingPosition;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Without a header every row, including position 0, is an offer row of type 1.
        if(headerView == null)
            return 1;

        if(position == 0)
            return 0;
        else
            return 1;
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the position itself, so it follows the row's place in the list rather than the
        // offer shown there.
        return position;
    }

    @Override
    public int getItemCount()
    {
        if(offers == null)
            return 0;

        // The header adds one row on top of the offers, so three offers with a header give a count
        // of 4.
        return headerView != null ? offers.size() + 1 : offers.size();
    }

    /**
     * findViewById returns null for ids missing from the layout; onBindViewHolder calls most of
     * these views directly, while applyTextColor alone skips a null view.
     */
    class OfferViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView iconView, tipsIcon, amountIcon, addIcon, infoContainer, amountIconCopy, addIconCopy;
        public TextView titleView, tipsView, amountView, amountViewCopy;
        public WebView webView;
        public View amountContainer, amountContainerCopy, clickCenterArea;
        public OfferViewHolder(View itemView)
        {
            super(itemView);
            iconView = itemView.findViewById(R.id.ivIcon);
            tipsIcon = itemView.findViewById(R.id.ivTips);
            titleView = itemView.findViewById(R.id.tvTitle);
            tipsView = itemView.findViewById(R.id.tvTips);
            amountContainer = itemView.findViewById(R.id.viewAmountContainer);
            amountContainerCopy = itemView.findViewById(R.id.viewAmountContainerCopy);
            webView = itemView.findViewById(R.id.webView);
            addIcon = itemView.findViewById(R.id.ivAdd);
            amountIcon = itemView.findViewById(R.id.ivAmount);
            amountView = itemView.findViewById(R.id.tvAmount);
            addIconCopy = itemView.findViewById(R.id.ivAddCopy);
            amountIconCopy = itemView.findViewById(R.id.ivAmountCopy);
            amountViewCopy = itemView.findViewById(R.id.tvAmountCopy);
            infoContainer = itemView.findViewById(R.id.viewInfoContainer);
            clickCenterArea = itemView.findViewById(R.id.viewClickCenterArea);
        }
    }

    /**
     * Wraps the caller's header view; its view lookups go unused because onBindViewHolder returns
     * before touching them for type 0.
     */
    class OfferHeaderViewHolder extends OfferViewHolder
    {
        public OfferHeaderViewHolder(View itemView)
        {
            super(itemView);
        }
    }
}
