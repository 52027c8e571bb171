/*
 * Builds two full-screen, immersive Android dialogs: one from the return layout, with earn text
 * and yes/quit buttons, and one from the no-ad layout, with a close icon. Each dialog shows an app
 * cover, title, star rating, configured texts and colors, an optional carousel of recovery offers
 * and optional rolling comments. A static dialog slot and a static callback slot allow one dialog
 * at a time: both show methods return while the slot is set, and the dismiss listener, or
 * dismissUnbuilt on an exception, clears both slots. Tagged views report through the shared
 * throttled clickListener to DialogCallback.onViewClick, using the tag as the code. A carousel
 * click shows the chosen offer, finishes the activity, reports event 13 and bumps
 * ImpressionDataBuilder's counter.
 */
package com.fennora.sdk.sen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennora.sdk.CommonParams;
import com.fennora.sdk.R;
import com.fennora.sdk.download.UrlUtils;
import com.fennora.sdk.events.DataBaseStorage;
import com.fennora.sdk.model.CacheRecord;
import com.fennora.sdk.offer.AdOffer;
import com.fennora.sdk.offer.Offer;
import com.fennora.sdk.sen.view.rollingcomment.RollingBannerView;
import com.fennora.sdk.sen.view.rollingcomment.RollingCommentAdapter;
import com.fennora.sdk.sen.view.savescene.SaveSceneAdapter;
import com.fennora.sdk.sen.view.savescene.SaveSceneBannerView;
import com.fennora.sdk.utils.FileUtils;
import com.fennora.sdk.utils.ThrottledClickListener;
import com.fennora.sdk.utils.action.ClickAction;
import com.fennora.websdk.activity.WebviewActivity;
import com.fennora.websdk.storage.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so all dialogs share one dialog slot and one callback slot.
 */
public class DialogHelper {
    /**
     * Holds the dialog currently built or showing. While it is non-null, neither show method
     * builds another. It goes back to null only through a dismiss listener or dismissUnbuilt.
     */
    public static AlertDialog dialog;
    /**
     * Callback of the current dialog, read by the shared clickListener. The anonymous listeners
     * inside the show methods use the method parameter of the same name, so they still reach their
     * callback after this field is cleared on dismiss.
     */
    private static DialogCallback callback;

    /**
     * A dialog that is set but not showing returns false here, yet it still blocks both show
     * methods, because they test only for null.
     */
    public static boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Shows the return dialog. The offers, scenes, position, unitId and offer parameters feed the
     * recovery carousel and the event it reports when clicked.
     */
    public static void showReturnDialog(
            final Activity activity, final int unitId,
            String title, float score, String cover_url,
            String desc, final String placementId,
            final String pkg, final String reward_amount, final String reward_unit, final ArrayList<AdOffer> offers,
            final int scenes,
            final int position,
            final Offer offer,
            final DialogCallback callback) {
        // Any exception below lands in the catch that calls dismissUnbuilt. That includes
        // Color.parseColor rejecting a configured color, a missing view, or a text array that is
        // too short.
        try {
            if (activity == null || activity.isFinishing()) return;
            // Only one dialog can exist at a time: a call while one exists is ignored, and the new
            // callback is never stored or invoked.
            if (dialog != null) return;
            // Stored before the views are built so that clickListener can reach it. dismissUnbuilt
            // and the dismiss listener clear it.
            DialogHelper.callback = callback;
            dialog = new AlertDialog.Builder(activity).create();
            // 1. 透明背景
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            // 2. 沉浸式状态栏
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The dialog is shown before its content is set, so onShown fires here, before any
            // view is inflated or any text is filled in.
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
                if (callback != null) {
                    callback.onShown();
                }
            }
            // 3. 沉浸式导航栏
            int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
            // IMMERSIVE_STICKY keeps the bars hidden, so a swipe only reveals them for a moment.
            uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            dialog.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
            // 4.监听显示状态
            dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
                    // Below KitKat the sticky immersive flag is not available, so LOW_PROFILE dims
                    // the bars instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    } else {
                        uiFlags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
                    }
                    // The field is checked because this listener can fire after the dismiss
                    // listener has set it to null.
                    if (dialog != null) {
                        dialog.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
                    }
                }
            });
            // Inflation and image loading use the application context, while the dialog window
            // itself was built on the activity.
            final Context context = activity.getApplicationContext();
            if (context == null) return;
            LayoutInflater inflater = LayoutInflater.from(context);
            final View view = inflater.inflate(R.layout.sansdk_layout_dialog_return, null);
            final TextView tvEarnInfo = (TextView) view.findViewById(R.id.tv_earn_info);
            final TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
            final TextView tvYes = (TextView) view.findViewById(R.id.tv_yes);
            final TextView tvQuit = (TextView) view.findViewById(R.id.tv_quit);
            final View llDownload = view.findViewById(R.id.ll_download_container);
            final TextView tvDownload = (TextView) view.findViewById(R.id.tv_download);
            //滚动评论
            final RollingBannerView rollingBannerView = (RollingBannerView) view.findViewById(R.id.rollingBannerView);
            final LinearLayout llStart = (LinearLayout) view.findViewById(R.id.ll_star);
            final TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            final TextView tvScore = (TextView) view.findViewById(R.id.tv_score);
            final ImageView ivStart = (ImageView) view.findViewById(R.id.iv_start4);
            final CircleImageView ivWarning = (CircleImageView) view.findViewById(R.id.iv_warning);
            LinearLayout llRootContainer = (LinearLayout) view.findViewById(R.id.ll_root_container);
            // Index 0 sets the download text color. Index 1 fills the download container and its
            // 1-pixel border, with corners of 18 passed through dpToPx. An empty entry keeps the
            // layout's own styling.
            String[] o_data = ImpressionDataBuilder.getPlTextColors(context);
            if (!TextUtils.isEmpty(o_data[0])) {
                tvDownload.setTextColor(Color.parseColor(o_data[0]));
            }
            if (!TextUtils.isEmpty(o_data[1])) {
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setCornerRadius(ImpressionDataBuilder.dpToPx(18.0F));
                gradientDrawable.setStroke(1, Color.parseColor(o_data[1]));
                gradientDrawable.setColor(Color.parseColor(o_data[1]));
                llDownload.setBackgroundDrawable(gradientDrawable);
            }
            // Uses the cached cover file when it exists, else the URL. An empty URL leaves the
            // layout's image in place.
            loadCoverImage(context, cover_url, ivWarning, "local_cover");
            tvTitle.setText(title);
            // Example thresholds: 5.0 shows the full star and 4.7 the half star. A score of 4.2
            // shows its number but hides the star as INVISIBLE, so its space is kept. A score of
            // 4.0 or less also leaves the score text as the layout set it.
            if (score > 4.0f) {
                tvScore.setText(score + "");
                if (score >= 5.0f) {
                    ivStart.setImageResource(R.drawable.sdk_star_full);
                    ivStart.setVisibility(View.VISIBLE);
                } else if (score >= 4.5) {
                    ivStart.setImageResource(R.drawable.sdk_star_half);
                    ivStart.setVisibility(View.VISIBLE);
                } else {
                    ivStart.setImageResource(R.drawable.sdk_star_empty);
                    ivStart.setVisibility(View.INVISIBLE);
                }
            } else {
                ivStart.setImageResource(R.drawable.sdk_star_empty);
                ivStart.setVisibility(View.INVISIBLE);
            }
            // Five texts are read in order: earn template, message, download label, yes label and
            // quit label. A shorter array throws, and the catch closes the dialog.
            String[] strings = ImpressionDataBuilder.getReturnPopInfo(context);
            // The template takes the amount and unit as two arguments. With a template such as "%s
            // %s", amount "50" and unit "coins" give "50 coins". A null amount or unit appears as
            // the text null.
            tvEarnInfo.setText(String.format(strings[0], reward_amount + "", reward_unit + ""));
            tvMsg.setText(strings[1]);
            tvDownload.setText(strings[2]);
            tvYes.setText(strings[3]);
            tvQuit.setText(strings[4]);
            // 点击区域标记, 由 clickListener 回传
            llDownload.setTag(16);
            // Each tag becomes the what argument of onViewClick: 16 for download, 14 for the
            // cover, and 15 for both the title and the star row.
            llDownload.setOnClickListener(clickListener);
            ivWarning.setTag(14);
            ivWarning.setOnClickListener(clickListener);
            tvTitle.setTag(15);
            tvTitle.setOnClickListener(clickListener);
            llStart.setTag(15);
            llStart.setOnClickListener(clickListener);
            // Tapping anywhere on the root container acts like the yes button: it confirms, then
            // dismisses.
            llRootContainer.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callback != null) {
                                callback.onConfirm();
                            }
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }
            );
            // Quit runs onQuit, dismisses, and then resets ImpressionDataBuilder's counter, from
            // which the carousel derives its level.
            tvQuit.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callback != null) {
                                callback.onQuit();
                            }
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            ImpressionDataBuilder.resetCounter();
                        }
                    }
            );
            // Confirm runs before dismiss, so onConfirm sees the dialog still showing, and
            // onDismissed follows through the dismiss listener.
            tvYes.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callback != null) {
                                callback.onConfirm();
                            }
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }
            );
            // A non-null bannerView is also required by the rolling comments block below, which
            // borrows its orientation.
            final SaveSceneBannerView bannerView = (SaveSceneBannerView) view.findViewById(R.id.bannerView);
            if (bannerView != null) {
                SaveSceneAdapter adapter = new SaveSceneAdapter(context, offers, bannerView.getOrientation());
                // On a carousel click, indicate is the index into offers and size is reported as
                // item_num.
                adapter.setOnItemClickListener(new SaveSceneBannerView.OnIndicatorChangeListener() {
                    @Override
                    public void onIndicatorChanged(int indicate, int size) {
                        // Checks for an empty list before indexing by indicate.
                        if (offers == null || offers.isEmpty()) return;
                        if (callback != null) {
                            callback.onRecoverItemClick();
                        }
                        AdOffer offerInner = offers.get(indicate);
                        // Sets showRecoverList on the chosen offer. This is the same flag this
                        // method checks before attaching a carousel adapter.
                        offerInner.getOffer().setShowRecoverList(true);
                        try {
                            // Only a WebviewActivity host has its report-on-close switched off
                            // before it is finished below. An exception there is printed and
                            // ignored.
                            if (activity instanceof WebviewActivity) {
                                ((WebviewActivity) activity).setReportOnClose(false);
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        Offer itemOffer = offerInner.getOffer();
                        itemOffer.setScenes("" + scenes);
                        // The level is the counter plus one, capped at 99 and padded to two
                        // digits: counter 0 gives "01" and counter 150 gives "99". The JSON below
                        // receives the uncapped int.
                        int level = ImpressionDataBuilder.getCounter() + 1;
                        itemOffer.setLevel(String.format(Locale.CHINA, "%02d", (level > 99 ? 99 : level)));
                        // The new session id is the parent's base id with scenes and level
                        // appended. For example, base "s1", scenes 3 and level "01" give "s1301".
                        // Without a parent offer, the chosen offer's ids stay as they were.
                        if (offer != null) {
                            itemOffer.setSessionIdBeforeAppendScenesAndLevel(offer.getSessionIdBeforeAppendScenesAndLevel());
                            itemOffer.setNewSessionId(offer.getSessionIdBeforeAppendScenesAndLevel() + itemOffer.getScenes()
                                    + itemOffer.getLevel());
                        }
                        offerInner.setOffer(itemOffer);
                        // Shows the chosen offer with the list that filterRecoverOffers returns
                        // for it, then finishes the host activity if it is not already finishing.
                        offerInner.show(context, placementId, false, "", 0, 0, position, unitId, 2, AdSdkController.getInstance().adHelper.filterRecoverOffers(itemOffer));
                        if (!activity.isFinishing()) {
                            activity.finish();
                        }
                        // Builds the event 13 recoverlistclick payload on top of the common JSON.
                        // Inside the payload placement_id is fixed at "100", while placementId is
                        // passed to reportRecoverClick separately. A position of 1 maps to "1" and
                        // every other value to "2".
                        JSONObject json = CommonParams.getInstance().buildCommonJson();
                        try {
                            if (itemOffer != null) {
                                json.put("session_id", itemOffer.getNewSessionId());
                            }
                            json.put("scenes", scenes);
                            json.put("level", level);
                            json.put("item_num", size);
                            json.put("event_id", 13);
                            json.put("event_name", "recoverlistclick");
                            json.put("placement_id", "100");
                            json.put("position", position == 1 ? "1" : "2");
                            if (offer != null) {
                                json.put("leadvideo_flag", offer.getIge_leadvideo_flag());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AdSdkController.getInstance().reportRecoverClick(json, placementId, 13, "recoverlistclick");
                        // The counter is incremented after reporting, so the next carousel click
                        // gets the next level.
                        ImpressionDataBuilder.incrementCounter();
                    }
                });
                // The carousel is hidden with GONE, collapsing its space, when there is no parent
                // offer, the list is empty, or the offer lacks showRecoverList or a
                // recoverlist_re_en of 1.
                if (null == offer || null == offers || offers.isEmpty()) {
                    bannerView.setVisibility(View.GONE);
                } else {
                    if (offer.isShowRecoverList() && offer.getRecoverlist_re_en() == 1) {
                        bannerView.setAdapter(adapter);
                    } else {
                        bannerView.setVisibility(View.GONE);
                    }
                }
                // Reports only the hidden case. visible is always 0 here, and the second argument
                // is true when there is no offer or its recoverlist_re_en is not 1.
                if (callback != null && bannerView.getVisibility() != View.VISIBLE) {
                    callback.onBannerStatus(0, offer == null || offer.getRecoverlist_re_en() != 1);
                }
            }
            //显示评论
            if (offer != null && TextUtils.equals(offer.getCom_if_show(), "1") && bannerView != null) {
                RollingCommentAdapter adapter = new RollingCommentAdapter(context, offer.getCommentBeanArrayList(), bannerView.getOrientation());
                if (offer.getCommentBeanArrayList() != null && !offer.getCommentBeanArrayList().isEmpty()) {
                    rollingBannerView.setAdapter(adapter);
                }
                rollingBannerView.setRecyclerViewClickListener(new ClickAction() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onViewClick(rollingBannerView, 17);
                        }
                    }
                });
            }
            // The content is set after show, replacing the empty alert content. setLayout then
            // stretches the window to the full screen.
            dialog.setContentView(view);
            // A back press can cancel this dialog. That runs the dismiss listener without calling
            // onQuit or onConfirm.
            dialog.setCancelable(true);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Clears both static slots first, so a new dialog can open from onDismissed. It then
            // releases the carousel player and notifies the captured callback parameter, which is
            // not affected by the cleared field.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    DialogHelper.dialog = null;
                    DialogHelper.callback = null;
                    if (bannerView != null) {
                        bannerView.releasePlayer();
                    }
                    if (callback != null) {
                        callback.onDismissed();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // If the exception came after show, this closes the half-built window. Before show, it
            // only clears the slots and notifies the callback.
            dismissUnbuilt(callback);
        }
    }

    /**
     * Stops a double tap on the close icon from firing onQuit twice. It is reset to false each
     * time showNoAdDialog builds a dialog.
     */
    static boolean closeClicked = false;

    /**
     * Shows the no-ad dialog. It has a close icon instead of yes/quit buttons, cannot be cancelled
     * by back press, hides its carousel as INVISIBLE, and uses its own set of tags.
     */
    public static void showNoAdDialog(
            final Activity activity, String cover_url,
            final float score, String title,
            final int unitId, final String placementId,
            final String show_flag, final ArrayList<AdOffer> offers,
            final int position,
            final int scenes,
            final Offer offer,
            final DialogCallback callback) {
        try {
            if (activity == null || activity.isFinishing()) return;
            if (dialog != null) return;
            DialogHelper.callback = callback;
            closeClicked = false;
            dialog = new AlertDialog.Builder(activity).create();
            // 1. 透明背景
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            // 2. 沉浸式状态栏
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            final Context context = activity.getApplicationContext();
            if (context == null) return;
            // This dialog sends no onShown callback.
            if (!dialog.isShowing()) {
                dialog.show();
            }
            // 3. 沉浸式导航栏
            int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
            uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            dialog.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
            // 4.监听显示状态
            dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    } else {
                        uiFlags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
                    }
                    if (dialog != null) {
                        dialog.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
                    }
                }
            });
            LayoutInflater inflater = LayoutInflater.from(context);
            final View view = inflater.inflate(R.layout.sansdk_layout_dialog_noad, null);
            final TextView tvFailInfo = (TextView) view.findViewById(R.id.tv_fail_info);
            final TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
            final TextView tvDownload = (TextView) view.findViewById(R.id.tv_download);
            final CircleImageView ivWarning = (CircleImageView) view.findViewById(R.id.iv_warning);
            final LinearLayout llStar = (LinearLayout) view.findViewById(R.id.ll_star);
            final TextView tvScore = (TextView) view.findViewById(R.id.tv_score);
            final TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            final ImageView ivStart = (ImageView) view.findViewById(R.id.iv_start4);
            final View llDownload = view.findViewById(R.id.ll_download_container);
            //滚动评论
            final RollingBannerView rollingBannerView = (RollingBannerView) view.findViewById(R.id.rollingBannerView);
            tvTitle.setText(title);
            // Uses the same star thresholds as the return dialog, for example 4.7 for the half
            // star and 5.0 for the full star.
            if (score > 4.0f) {
                tvScore.setText(score + "");
                if (score >= 5.0f) {
                    ivStart.setImageResource(R.drawable.sdk_star_full);
                    ivStart.setVisibility(View.VISIBLE);
                } else if (score >= 4.5) {
                    ivStart.setImageResource(R.drawable.sdk_star_half);
                    ivStart.setVisibility(View.VISIBLE);
                } else {
                    ivStart.setImageResource(R.drawable.sdk_star_empty);
                    ivStart.setVisibility(View.INVISIBLE);
                }
            } else {
                ivStart.setImageResource(R.drawable.sdk_star_empty);
                ivStart.setVisibility(View.INVISIBLE);
            }
            // Index 0 colors the download text and index 1 fills the rounded download container.
            // An empty entry keeps the layout styling, and an unparsable color ends in
            // dismissUnbuilt.
            String[] o_data = ImpressionDataBuilder.getPlTextColors(context);
            if (!TextUtils.isEmpty(o_data[0])) {
                tvDownload.setTextColor(Color.parseColor(o_data[0]));
            }
            if (!TextUtils.isEmpty(o_data[1])) {
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setCornerRadius(ImpressionDataBuilder.dpToPx(18.0F));
                gradientDrawable.setStroke(1, Color.parseColor(o_data[1]));
                gradientDrawable.setColor(Color.parseColor(o_data[1]));
                llDownload.setBackgroundDrawable(gradientDrawable);
            }
            // Three texts in order: fail info, message and download label.
            String[] s_data = ImpressionDataBuilder.getNoadPopInfo(context);
            tvFailInfo.setText(s_data[0]);
            tvMsg.setText(s_data[1]);
            tvDownload.setText(s_data[2]);
            loadCoverImage(context, cover_url, ivWarning, "local_cover");
            ImageView ivClose = (ImageView) view.findViewById(R.id.iv_close);
            closeClicked = false;
            // Closing runs onQuit and dismisses. Unlike quit in the return dialog, it does not
            // reset ImpressionDataBuilder's counter.
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!closeClicked) {
                        closeClicked = true;
                        if (callback != null) {
                            callback.onQuit();
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }
            });
            // 点击区域标记, 由 clickListener 回传
            llDownload.setTag(12);
            // Tags here are 12 for download, 10 for the cover, and 11 for both the title and the
            // star row. They are passed to onViewClick through clickListener.
            llDownload.setOnClickListener(clickListener);
            ivWarning.setTag(10);
            ivWarning.setOnClickListener(clickListener);
            tvTitle.setTag(11);
            tvTitle.setOnClickListener(clickListener);
            llStar.setTag(11);
            llStar.setOnClickListener(clickListener);
            final SaveSceneBannerView bannerView = (SaveSceneBannerView) view.findViewById(R.id.bannerView);
            if (bannerView != null) {
                SaveSceneAdapter adapter = new SaveSceneAdapter(context, offers, bannerView.getOrientation());
                // Compact mode is set only for this dialog's carousel.
                adapter.setCompactMode(true);
                adapter.setOnItemClickListener(new SaveSceneBannerView.OnIndicatorChangeListener() {
                    @Override
                    public void onIndicatorChanged(int indicate, int size) {
                        if (offers == null || offers.isEmpty()) return;
                        if (callback != null) {
                            callback.onRecoverItemClick();
                        }
                        // Handles clicks like the return dialog's carousel (level, session id,
                        // show, finish, event 13, counter), except that there is no
                        // WebviewActivity report switch.
                        AdOffer offerInner = offers.get(indicate);
                        offerInner.getOffer().setShowRecoverList(true);
                        Offer itemOffer = offerInner.getOffer();
                        itemOffer.setScenes("" + scenes);
                        int level = ImpressionDataBuilder.getCounter() + 1;
                        itemOffer.setLevel(String.format(Locale.CHINA, "%02d", (level > 99 ? 99 : level)));
                        if (offer != null) {
                            itemOffer.setSessionIdBeforeAppendScenesAndLevel(offer.getSessionIdBeforeAppendScenesAndLevel());
                            itemOffer.setNewSessionId(offer.getSessionIdBeforeAppendScenesAndLevel() + itemOffer.getScenes()
                                    + itemOffer.getLevel());
                        }
                        offerInner.setOffer(itemOffer);
                        offerInner.show(context, placementId, false, "", 0, 0, position, unitId, 2, AdSdkController.getInstance().adHelper.filterRecoverOffers(itemOffer));
                        if (!activity.isFinishing()) {
                            activity.finish();
                        }
                        JSONObject json = CommonParams.getInstance().buildCommonJson();
                        try {
                            if (itemOffer != null) {
                                json.put("session_id", itemOffer.getNewSessionId());
                            }
                            json.put("scenes", scenes);
                            json.put("level", level);
                            json.put("item_num", size);
                            json.put("event_id", 13);
                            json.put("event_name", "recoverlistclick");
                            json.put("placement_id", "100");
                            json.put("position", position == 1 ? "1" : "2");
                            if (offer != null) {
                                json.put("leadvideo_flag", offer.getIge_leadvideo_flag());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AdSdkController.getInstance().reportRecoverClick(json, placementId, 13, "recoverlistclick");
                        ImpressionDataBuilder.incrementCounter();
                    }
                });
                // The carousel is hidden as INVISIBLE, keeping its space. To be visible it needs a
                // parent offer with showRecoverList, a non-empty list, and recoverlist_oops equal
                // to 1.
                if (null == offer || null == offers || offers.isEmpty()) {
                    bannerView.setVisibility(View.INVISIBLE);
                } else {
                    if (offer.isShowRecoverList() && offer.getRecoverlist_oops() == 1) {
                        bannerView.setAdapter(adapter);
                    } else {
                        bannerView.setVisibility(View.INVISIBLE);
                    }
                }
                // A show_flag of "1" hides the carousel even after an adapter was attached.
                if (TextUtils.equals(show_flag, "1")) {
                    bannerView.setVisibility(View.INVISIBLE);
                }
                // The second argument comes from getRecoverlist_re_en, the same expression the
                // return dialog uses.
                if (callback != null && bannerView.getVisibility() != View.VISIBLE) {
                    callback.onBannerStatus(0, offer == null || offer.getRecoverlist_re_en() != 1);
                }
            }
            // A comment click reports what 13. When no comments get an adapter and position is 0,
            // the fail text is set to 20, which setTextSize reads as sp.
            if (offer != null && TextUtils.equals(offer.getCom_if_show(), "1") && bannerView != null) {
                RollingCommentAdapter adapter = new RollingCommentAdapter(context, offer.getCommentBeanArrayList(), bannerView.getOrientation());
                if (offer.getCommentBeanArrayList() != null && !offer.getCommentBeanArrayList().isEmpty()) {
                    rollingBannerView.setAdapter(adapter);
                } else if (position == 0) {
                    tvFailInfo.setTextSize(20.0F);
                }
                rollingBannerView.setRecyclerViewClickListener(new ClickAction() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onViewClick(rollingBannerView, 13);
                        }
                    }
                });
            } else if (position == 0) {
                tvFailInfo.setTextSize(20.0F);
            }
            dialog.setContentView(view);
            // Back press does not close this dialog, so closing goes through the close icon or a
            // call such as dismissDialog.
            dialog.setCancelable(false);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Same cleanup order as the return dialog: clear the slots, release the player, then
            // notify the captured callback.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    DialogHelper.dialog = null;
                    DialogHelper.callback = null;
                    if (bannerView != null) {
                        bannerView.releasePlayer();
                    }
                    if (callback != null) {
                        callback.onDismissed();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            dismissUnbuilt(callback);
        }
    }

    /**
     * Loads a cover into ivCover, preferring a cached file whose name is derived from the URL
     * under the storage directory for imagePath.
     */
    public static void loadCoverImage(Context context, String cover_url, ImageView ivCover, String imagePath) {
        if (TextUtils.isEmpty(cover_url) || ivCover == null) return;
        // The cache path is the directory StorageUtils gives for imagePath plus the name UrlUtils
        // derives from the URL, so equal URLs map to the same file.
        String new_path = StorageUtils.getStoragePath(context, imagePath) + File.separator + UrlUtils.toFileName(cover_url);
        File file = new File(new_path);
        if (file.exists()) {
            // 使用本地缓存并刷新缓存时间
            FileUtils.loadImage(context, "file://" + new_path, ivCover);
            // On a cache hit, the record for this path is written with the current time in
            // milliseconds and status 2.
            CacheRecord cacheRecord = new CacheRecord();
            cacheRecord.setCoverPath(new_path);
            cacheRecord.setUpdateTime("" + System.currentTimeMillis());
            DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cacheRecord, 2);
        } else {
            // On a miss, the image loads straight from the remote URL.
            FileUtils.loadImage(context, cover_url, ivCover);
        }
    }

    /**
     * Closes a dialog whose building failed after it was shown, before its dismiss listener was
     * set, and clears the static state as that listener would, so the next dialog can show.
     */
    private static void dismissUnbuilt(DialogCallback callback) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Cleared even when dialog was already null, so a failure before the dialog was built
        // still frees the slot for the next call.
        dialog = null;
        DialogHelper.callback = null;
        if (callback != null) {
            // Uses the parameter, because the field was just cleared.
            callback.onDismissed();
        }
    }

    /**
     * Dismissal triggers the listener the show method installed, which clears the static slots and
     * calls onDismissed.
     */
    public static void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Events a dialog reports to its caller. In this class onShown is sent only by
     * showReturnDialog, onQuit is called with no arguments, and onBannerStatus always gets 0 as
     * visible.
     */
    public interface DialogCallback {
        void onQuit(Object... args);

        void onShown();

        void onConfirm();

        void onDismissed();

        void onViewClick(View view, int what);

        void onRecoverItemClick();

        void onBannerStatus(int visible, boolean recoverListDisabled);
    }

    /**
     * Shared by every tagged view in both dialogs. Clicks go through ThrottledClickListener before
     * reaching onDebouncedClick.
     */
    private static View.OnClickListener clickListener = new ThrottledClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            // Reads the static callback, so a click after dismissal, when the field is null, does
            // nothing. Untagged views are ignored too.
            if (null == callback) {
                return;
            }
            if (null == v.getTag()) {
                return;
            }
            // Tags are the Integers the show methods set; a tag of any other type would throw at
            // this cast.
            callback.onViewClick(v, (int) v.getTag());
        }
    };
}
