/*
 * Shows an app card (icon, title, numeric score with a five-star row and a tappable download
 * button) and can later swap the info panel for a seconds countdown. Construction inflates the
 * layout and binds the views, styling the button from the color pair ImpressionDataBuilder
 * returns. setParams then fills the text, stars and icon, preferring a cached cover file for the
 * icon when one exists. startCountDown runs one CountDownTimer whose ticks update the seconds
 * label and switch panels near the end, and cancelTimer stops it. Taps on the button go to the
 * registered OnDownloadClickListener.
 */
package com.fennora.websdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennora.sdk.R;
import com.fennora.sdk.executor.TaskExecutor;
import com.fennora.sdk.download.UrlUtils;
import com.fennora.sdk.events.DataBaseStorage;
import com.fennora.sdk.model.CacheRecord;
import com.fennora.sdk.sen.ImpressionDataBuilder;
import com.fennora.sdk.utils.FileUtils;
import com.fennora.websdk.storage.StorageUtils;

import java.io.File;

public class IGECountDownView extends LinearLayout {
    public IGECountDownView(Context context) {
        super(context);
        init(context);
    }

    public IGECountDownView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IGECountDownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Receives taps on the download button; the view passes along the clicked container view and
     * does nothing else with the tap.
     */
    public interface OnDownloadClickListener {
        void onClickDownload(View v);
    }

    public void setOnDownloadClickListener(OnDownloadClickListener listener) {
        mOnDownloadClickListener = listener;
    }

    /**
     * Null until set; taps made while it is null are ignored.
     */
    private OnDownloadClickListener mOnDownloadClickListener = null;

    /**
     * Compared in onTick against the milliseconds still remaining, so it acts as a millisecond
     * threshold; e.g. 3000 switches panels once three seconds are left.
     */
    private int intervalToShowCountDown;
    private String title;
    private String score;
    private String iconUrl;

    /**
     * Writes into views bound by intView, so it can only run after construction; later calls
     * overwrite every label and reapply the star rules.
     */
    public void setParams(int intervalToShowCountDown, String bundle,
                          String title, String score, String iconUrl, String downloadText) {
        this.intervalToShowCountDown = intervalToShowCountDown;
        this.title = title;
        this.score = score;
        this.iconUrl = iconUrl;

        tv_title.setText(title);
        tv_download.setText(downloadText);

        // Stays 0 when score is null or not a number, because both failures are caught, so such
        // input falls to the lowest star branch below.
        float scoreNum = 0;
        try {
            scoreNum = Float.parseFloat(this.score);
        }catch (Exception e){
            e.printStackTrace();
        }

        tv_score.setText(this.score);

        if (scoreNum >= 4) {
            ll_star.setVisibility(VISIBLE);
        } else {
            ll_star.setVisibility(VISIBLE);
        }

        // A score of 5.0 or more fills all five stars; 4.5 up to 5 gives a half fifth star;
        // anything lower, including an unparsable score, shows four full stars and hides the
        // fifth. E.g. "4.7" gives four full plus a half, and "3" gives four full with the fifth
        // invisible.
        if (scoreNum >= 5.0) {
            iv_star0.setImageResource(R.drawable.sdk_star_full);
            iv_star1.setImageResource(R.drawable.sdk_star_full);
            iv_star2.setImageResource(R.drawable.sdk_star_full);
            iv_star3.setImageResource(R.drawable.sdk_star_full);
            iv_star4.setImageResource(R.drawable.sdk_star_full);
            iv_star4.setVisibility(VISIBLE);
        } else if (scoreNum >= 4.5) {
            iv_star0.setImageResource(R.drawable.sdk_star_full);
            iv_star1.setImageResource(R.drawable.sdk_star_full);
            iv_star2.setImageResource(R.drawable.sdk_star_full);
            iv_star3.setImageResource(R.drawable.sdk_star_full);
            iv_star4.setImageResource(R.drawable.sdk_star_half);
            iv_star4.setVisibility(VISIBLE);
        } else {
            iv_star0.setImageResource(R.drawable.sdk_star_full);
            iv_star1.setImageResource(R.drawable.sdk_star_full);
            iv_star2.setImageResource(R.drawable.sdk_star_full);
            iv_star3.setImageResource(R.drawable.sdk_star_full);
            iv_star4.setImageResource(R.drawable.sdk_star_empty);
            // INVISIBLE rather than GONE keeps the fifth slot's space, so the row's width does not
            // change.
            iv_star4.setVisibility(INVISIBLE);
        }

        // A null or empty URL leaves the icon as the layout defines it.
        displayLocalOrOnlineUrl(getContext(), this.iconUrl, ivIcon);

    }

    /**
     * Created on the first startCountDown and never set back to null.
     */
    private CountDownTimer timer = null;

    /**
     * Shows the countdown frame and the info panel, then starts a timer that ticks once a second
     * for totalSeconds. Only the first call creates and starts a timer; later calls, including
     * calls after cancelTimer, only reset visibility because the field stays non-null.
     */
    public void startCountDown(int totalSeconds) {
        RelativeLayout_igeCountdown.setVisibility(VISIBLE);
        ll_info.setVisibility(VISIBLE);
        if (timer == null) {
            timer = new CountDownTimer(totalSeconds * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Whole seconds left, truncated: 4999 ms remaining shows "4 s".
                    tv_count.setText("" + (int) (millisUntilFinished / 1000) + " s");

                    // Once the remaining time reaches the threshold, the count panel replaces the
                    // info panel; every later tick reapplies the same visibility.
                    if (millisUntilFinished <= intervalToShowCountDown) {
                        RelativeLayout_igeCountdown.setVisibility(VISIBLE);
                        ll_count.setVisibility(VISIBLE);
                        ll_info.setVisibility(INVISIBLE);
                    }

                }

                @Override
                public void onFinish() {

                }
            };

            timer.start();
        }
    }

    private ImageView ivIcon;
    private TextView tv_download;
    private LinearLayout ll_download_container;
    private LinearLayout ll_info;
    private LinearLayout ll_star;
    private TextView tv_title;
    private TextView tv_score;
    private ImageView iv_star0;
    private ImageView iv_star1;
    private ImageView iv_star2;
    private ImageView iv_star3;
    private ImageView iv_star4;
    private LinearLayout ll_count;
    private TextView tv_count;
    private RelativeLayout RelativeLayout_igeCountdown;

    /**
     * Inflates into this view itself, so the lookups in intView find the inflated children.
     */
    private void init(Context context) {
        inflate(context, R.layout.sdk_ige_countdown, this);
        intView();
    }

    private void intView() {
        ivIcon = (ImageView) findViewById(R.id.iv_icon);

        tv_download = (TextView) findViewById(R.id.tv_download);
        ll_download_container = (LinearLayout) findViewById(R.id.ll_download_container);
        RelativeLayout_igeCountdown = (RelativeLayout) findViewById(R.id.RelativeLayout_igeCountdown);

        // Entry 0 colors the button text; entry 1 both fills and outlines the button, with corners
        // from dpToPx(4.0F). An empty entry keeps the layout's styling, while a non-empty value
        // that Color.parseColor cannot read throws.
        String[] colorConfig = ImpressionDataBuilder.getPlTextColors(getContext());
        if (!TextUtils.isEmpty(colorConfig[0])) {
            tv_download.setTextColor(Color.parseColor(colorConfig[0]));
        }
        if (!TextUtils.isEmpty(colorConfig[1])) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(ImpressionDataBuilder.dpToPx(4.0F));
            drawable.setStroke(1, Color.parseColor(colorConfig[1]));
            drawable.setColor(Color.parseColor(colorConfig[1]));
            ll_download_container.setBackgroundDrawable(drawable);
        }

        ll_info = (LinearLayout) findViewById(R.id.ll_info);

        ll_star = (LinearLayout) findViewById(R.id.ll_star);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_score = (TextView) findViewById(R.id.tv_score);

        iv_star0 = (ImageView) findViewById(R.id.iv_start0);
        iv_star1 = (ImageView) findViewById(R.id.iv_start1);
        iv_star2 = (ImageView) findViewById(R.id.iv_start2);
        iv_star3 = (ImageView) findViewById(R.id.iv_start3);
        iv_star4 = (ImageView) findViewById(R.id.iv_start4);

        ll_count = (LinearLayout) findViewById(R.id.ll_count);
        tv_count = (TextView) findViewById(R.id.tv_count);

        // The whole container is the tap target, not just the label.
        ll_download_container.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnDownloadClickListener != null) {
                    mOnDownloadClickListener.onClickDownload(v);
                }
            }

        });
    }

    /**
     * Looks for a copy named from the URL under the local_cover storage directory. If it exists,
     * loads that file and hands TaskExecutor a write of its path and the current time through
     * insertOrUpdateCacheStatus with status 2. Otherwise loads straight from the URL and records
     * nothing.
     */
    private void displayLocalOrOnlineUrl(final Context mContext, String onlineUrl, ImageView imageView) {
        if (TextUtils.isEmpty(onlineUrl)) return;

        String localCover = StorageUtils.getStoragePath(mContext, "local_cover") + File.separator + UrlUtils.toFileName(onlineUrl);

        File localCoverFile = new File(localCover);

        if (localCoverFile.exists()) {

            FileUtils.loadImage(mContext, "file://" + localCover, imageView);
            final CacheRecord cacheRecord = new CacheRecord();
            cacheRecord.setCoverPath(localCover);
            cacheRecord.setUpdateTime(System.currentTimeMillis() + "");

            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    DataBaseStorage.getInstance(mContext).insertOrUpdateCacheStatus(cacheRecord, 2);
                }
            });
        } else {

            FileUtils.loadImage(mContext, onlineUrl, imageView);

        }
    }

    /**
     * Stops further ticks and does nothing if no timer was started; the panels keep whatever
     * visibility they last had.
     */
    public void cancelTimer() {
        if (timer != null) timer.cancel();
    }
}
