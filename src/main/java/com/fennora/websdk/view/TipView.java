/*
 * Scrolls a list of comments vertically, one at a time, inside a FrameLayout that stacks two
 * identical text holders. setTipList resets the position, writes the first comment into one holder
 * and starts a pair of translate animations. The visible holder slides up out of view while the
 * other, holding the next comment, slides in from below. The end of each incoming animation
 * triggers the next step, and the holders trade roles by the parity of the index. When the index
 * reaches the list size, playback stops and the listener's onPlayEnd fires.
 */
package com.fennora.websdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennora.sdk.model.AdViewHolder;
import com.fennora.sdk.model.Comment;
import com.fennora.sdk.sen.ImpressionDataBuilder;

import java.util.List;

public class TipView extends FrameLayout {

    private static final String DEFAULT_TEXT_COLOR = "#FFFFFFFF";
    private static final String DEFAULT_TITLE_COLOR = "#FFFFFFFF";
    private static final int DEFAULT_TEXT_SIZE = 15;
    /**
     * Default start offset in milliseconds before each slide, used when com_switch_time is zero.
     */
    private static final int ANIM_DELAYED_MILLIONS = 2500;
    /**
     * Default slide duration in milliseconds, used when com_show_time is zero.
     */
    private static final int ANIM_DURATION = 2500;

    /**
     * Index of the next comment to read; getNextTip advances it, and its parity decides which
     * holder is updated next.
     */
    private int curTipIndex = 0;
    private List<Comment> tipList;
    private Animation anim_in;
    private Animation anim_out;
    /**
     * Time of the last accepted animation-end step; it starts at 0, so the first step passes the
     * one-second check.
     */
    private long lastTimeMillis;
    private AdViewHolder tv_tip_out;
    private AdViewHolder tv_tip_in;

    /**
     * Zero, the field default, means ANIM_DURATION. It is read only when setTipList builds the
     * animations, so set it before that call.
     */
    private int com_show_time;
    /**
     * Zero means ANIM_DELAYED_MILLIONS; like com_show_time, it only takes effect if set before
     * setTipList.
     */
    private int com_switch_time;

    public int getCom_show_time() {
        return com_show_time ==  0 ? ANIM_DURATION : com_show_time;
    }

    public void setCom_show_time(int com_show_time) {
        this.com_show_time = com_show_time;
    }

    public int getCom_switch_time() {
        return com_switch_time == 0 ? ANIM_DELAYED_MILLIONS : com_switch_time;
    }

    public void setCom_switch_time(int com_switch_time) {
        this.com_switch_time = com_switch_time;
    }

    playCommentListener playCommentListener;

    public interface playCommentListener{
        void onPlayEnd();
    }



    public TipView(Context context) {
        this(context, null);
    }

    public TipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTipFrame();
    }

    /**
     * tv_tip_out is added second, so it starts on top of tv_tip_in.
     */
    private void initTipFrame() {
        tv_tip_out = newTextView();
        tv_tip_in = newTextView();
        addView(tv_tip_in.getContainer());
        addView(tv_tip_out.getContainer());
    }

    /**
     * Order matters: the animations are built from the current timing values, the index resets,
     * the first comment goes into tv_tip_out (index becomes 1), and the first swap plays. With
     * three comments: item 0 in tv_tip_out, item 1 slides in on tv_tip_in, item 2 slides in on
     * tv_tip_out, then index 3 equals the size and playback ends. A one-item list ends at once,
     * with no slide.
     */
    public void setTipList(List<Comment> tipList, playCommentListener playCommentListener) {
        this.playCommentListener = playCommentListener;
        initAnimation();
        this.tipList = tipList;
        curTipIndex = 0;
        updateTip(tv_tip_out);
        updateTipAndPlayAnimation();
    }

    /**
     * The outgoing slide moves from its place up by its own height, and the incoming slide moves
     * from one height below into place. Only anim_in has a listener, so its end, after start
     * offset plus duration, drives the next step.
     */
    private void initAnimation() {
        anim_out = newAnimation(0.f, -1.f);
        anim_in = newAnimation(1.f, 0.f);
        anim_in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                updateTipAndPlayAnimationWithCheck();
            }
        });
    }

    private void updateTipAndPlayAnimation() {
        if (tipList != null && curTipIndex < tipList.size()) {
            // Even index: tv_tip_out gets the new comment and slides in while tv_tip_in slides
            // out, then the outgoing holder is raised in drawing order; an odd index does the
            // reverse.
            if (curTipIndex % 2 == 0) {
                updateTip(tv_tip_out);
                tv_tip_in.getContainer().startAnimation(anim_out);
                tv_tip_out.getContainer().startAnimation(anim_in);
                bringChildToFront(tv_tip_in.getContainer());
            } else {
                updateTip(tv_tip_in);
                tv_tip_out.getContainer().startAnimation(anim_out);
                tv_tip_in.getContainer().startAnimation(anim_in);
                bringChildToFront(tv_tip_out.getContainer());
            }
        } else {
            // Hiding tv_tip_in and calling onPlayEnd both happen only when a listener was given;
            // with none, the last frame stays as it is.
            if (playCommentListener != null){
                tv_tip_in.getContainer().setVisibility(GONE);
                playCommentListener.onPlayEnd();
            }
        }
    }

    /**
     * Drops calls that arrive less than a second after the last accepted one. Its only caller is
     * anim_in's end, so the cycle continues only while switch time plus show time is at least 1000
     * ms; with the defaults each step takes 5000 ms. A sooner step is dropped and nothing restarts
     * it.
     */
    private void updateTipAndPlayAnimationWithCheck() {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastTimeMillis < 1000)// ignore repeated calls within one second
            return;
        lastTimeMillis = System.currentTimeMillis();
        updateTipAndPlayAnimation();
    }

    /**
     * Advances the index even when it then returns early, so a comment with an empty name or text
     * is skipped and the holder keeps its previous text. The name plus " : " is colored with
     * colorConfig[1] or a fixed fallback color, and the talk keeps the title's default color. E.g.
     * name "A" and talk "hi" color the first four characters of "A : hi".
     */
    private void updateTip(AdViewHolder tvTip) {
        Comment comment = getNextTip();
        if (comment == null) return;
        if (TextUtils.isEmpty(comment.getCom_name()) || TextUtils.isEmpty(comment.getCom_talk())) return;
        String comName = comment.getCom_name() + " : ";
        String comTalk = comment.getCom_talk();
        SpannableString spannableString = new SpannableString(comName + comTalk);
        String[] colorConfig = ImpressionDataBuilder.getPlTextColors(getContext());
        ForegroundColorSpan foregroundColorSpan = null;
        if (!TextUtils.isEmpty(colorConfig[1])) {
            foregroundColorSpan = new ForegroundColorSpan(Color.parseColor(colorConfig[1]));
        } else {
            foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FF48DB65"));
        }
        spannableString.setSpan(foregroundColorSpan, 0, comName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvTip.getTitleView().setText(spannableString);
    }

    /**
     * Returns null without moving the index when the list is null or empty; otherwise reads the
     * current index modulo the size, then post-increments it.
     */
    private Comment getNextTip() {
        if (isListEmpty(tipList)) return null;
        return tipList.get((curTipIndex++) % tipList.size());
    }

    /**
     * Builds a vertical container: a row with a two-line title and a one-line subtitle, then a
     * one-line call-to-action line. Subtitle and CTA start GONE, and this class writes only the
     * title.
     */
    private AdViewHolder newTextView() {
        AdViewHolder adViewHolder = new AdViewHolder();

        LinearLayout linearLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(layoutParams);

        LinearLayout linearLayout2 = new LinearLayout(getContext());
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout2.setLayoutParams(layoutParams2);

        TextView titleText = new TextView(getContext());
        // -1 is MATCH_PARENT in both dimensions.
        titleText.setLayoutParams(new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER_VERTICAL));
        titleText.setCompoundDrawablePadding((int)10);
        titleText.setGravity(Gravity.CENTER_VERTICAL);
        titleText.setLines(2);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setTextColor(Color.parseColor(DEFAULT_TITLE_COLOR));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_TEXT_SIZE);

        TextView sutitleText = new TextView(getContext());
        sutitleText.setLayoutParams(new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER_VERTICAL));
        sutitleText.setCompoundDrawablePadding((int)10);
        sutitleText.setGravity(Gravity.CENTER_VERTICAL);
        sutitleText.setLines(1);

        // The subtitle uses colorConfig[0] when present, else DEFAULT_TITLE_COLOR.
        String[] colorConfig = ImpressionDataBuilder.getPlTextColors(getContext());
        if (!TextUtils.isEmpty(colorConfig[0])) {
            sutitleText.setTextColor(Color.parseColor(colorConfig[0]));
        } else {
            sutitleText.setTextColor(Color.parseColor(DEFAULT_TITLE_COLOR));
        }

        sutitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_TEXT_SIZE);

        linearLayout2.addView(titleText);
        linearLayout2.addView(sutitleText);

        TextView tvCta = new TextView(getContext());
        tvCta.setLayoutParams(new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER_VERTICAL));
        tvCta.setCompoundDrawablePadding((int)10);
        tvCta.setGravity(Gravity.CENTER_VERTICAL);
        tvCta.setLines(1);
        tvCta.setEllipsize(TextUtils.TruncateAt.END);
        tvCta.setTextColor(Color.parseColor(DEFAULT_TEXT_COLOR));
        tvCta.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_TEXT_SIZE);

        linearLayout.addView(linearLayout2);
        linearLayout.addView(tvCta);

        adViewHolder.setTitleView(titleText);
        adViewHolder.setSubtitleView(sutitleText);
        sutitleText.setVisibility(GONE);
        adViewHolder.setCtaView(tvCta);
        tvCta.setVisibility(GONE);
        adViewHolder.setContainer(linearLayout);
        return adViewHolder;
    }

    /**
     * The translation is vertical only, in fractions of the view's own height; both animations get
     * the duration and start offset the getters return at build time.
     */
    private Animation newAnimation(float from, float to) {
        Animation anim_tip = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to);
        anim_tip.setDuration(getCom_show_time());
        anim_tip.setStartOffset(getCom_switch_time());
        anim_tip.setInterpolator(new DecelerateInterpolator());
        return anim_tip;
    }

    @SuppressWarnings("deprecation")
    private Drawable loadDrawable(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth() - 10, drawable.getMinimumHeight() - 10);
        return drawable;
    }

    /**
     * True for a null or an empty list.
     */
    public static boolean isListEmpty( List list ) {
        return list == null || list.isEmpty() ? true : false;
    }
}
