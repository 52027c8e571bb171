/*
 * A circular countdown drawn on an ImageView: a base ring plus an arc that sweeps clockwise from
 * the top as progress grows. Progress comes either from an internal linear ValueAnimator counting
 * tenths of a second (setDuration, setDurationVideo) or from values pushed in through
 * updateProgressWithSpecificValue, which switches the view to that mode for good. Listeners get
 * onTick as progress advances and onFinish once. When the SDK countdown style is 0, the remaining
 * count is drawn in the centre and replaced by the close icon, with the view enabled, when it runs
 * out.
 */
package com.fennora.websdk.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.fennora.sdk.R;
import com.fennora.sdk.sen.AdSdkController;

/**
 * 进度条效果
 */
@SuppressLint("AppCompatCustomView")
public class CountDownView extends ImageView {

    //最大进度
    private int maxValue = 300;
    /**
     * Cap in seconds for setDurationVideo; both animators run from 0 to cap * 10 over cap seconds,
     * so one animator step is a tenth of a second.
     */
    private int maxSpsValue = 999999;

    //当前进度
    private int currentValue;
    //上次的进度
    private int lastCurrentValue;

    //圆的颜色
    private int firstColor;
    //圆弧的颜色
    private int secondColor;

    //圆和圆弧的宽度
    private int circleWidth;

    //画笔
    private Paint circlePaint;

    //圆弧扫过的角度
    private float alphaAngle;


    /**
     * Target length in milliseconds; elapsed ms is currentValue * 100, e.g. 50 steps reach a 5000
     * ms duration.
     */
    private int _duration;

    private OnFinishListener listener;

    /**
     * Set once the time-driven countdown fires onFinish and never cleared, so the animators fire
     * it at most once per view.
     */
    private boolean isOnFinish;

    /**
     * 0 hides the ring and count: onDraw stops after the ImageView drawing and the animators skip
     * invalidate.
     */
    private int isRewarded = 1;

    //外部指定进度模式使用的字段
    private boolean isInSpecifiedMode;
    private int progressInSpecifiedMode;
    private int maxValueInSpecifiedMode;


    /**
     * When true, drawText shows the close icon at once instead of the number.
     */
    private boolean hideNumAhead;

    private Drawable closeIcon;

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        firstColor = Color.parseColor("#CC000000");
        secondColor = Color.parseColor("#FF727171");
        // 2 dp stroke, rounded to whole pixels by the +0.5 in dip2px.
        circleWidth = (int) dip2px(2);
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);//消除锯齿
        circlePaint.setDither(true);
        circlePaint.setStrokeWidth(circleWidth);//设置圆环的宽度
        closeIcon = getResources().getDrawable(R.drawable.close);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Measure mode is ignored: the view is a square whose side is the smallest of screen
        // width, screen height and the two spec sizes, e.g. specs 200x300 on a 1080x1920 screen
        // give 200x200.
        int w = getResources().getDisplayMetrics().widthPixels;//获取屏幕的宽度
        int h = getResources().getDisplayMetrics().heightPixels;

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        //重制当前view的宽高
        w = Math.min(w, width);
        h = Math.min(h, height);

        setMeasuredDimension(Math.min(w, h), Math.min(w, h));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        /**
         * 画最外层的大圆环
         */
        int centre = (getWidth() - (getPaddingRight() - getPaddingLeft())) / 2; //获取圆心的x坐标
        int centreY = (getHeight() - (getPaddingBottom() - getPaddingTop())) / 2; //圆心的y坐标
        // Example: width 100, left padding 10, right padding 4 give centre (100 - (4 - 10)) / 2 =
        // 53; subtracting half the stroke and the left padding keeps the ring inside the view.
        int radius = centre - circleWidth / 2 - getPaddingLeft(); //半径


        if (isRewarded == 0) {
            return;
        }

        drawCircle(canvas, centre, centreY, radius);

        // The image is cleared on every frame before drawText, which puts the close icon back once
        // the count is done.
        if (shouldDrawProgressText()) {
            setImageDrawable(null);
            drawText(canvas, centre, centreY);
        }
    }


    /**
     * True only when SDK config and settings exist and countdownStyle is 0; otherwise no number or
     * close icon is managed here.
     */
    private boolean shouldDrawProgressText() {
        if(AdSdkController.getInstance().getSdkConfig() !=null && AdSdkController.getInstance().getSdkConfig().getSettings()!=null){
            return  AdSdkController.getInstance().getSdkConfig().getSettings().getCountdownStyle() == 0;
        }
        return  false;
    }


    /**
     * 画字
     *
     * @param canvas
     */
    private void drawText(Canvas canvas, int centre, int centreY) {

        // Time mode gives remaining whole seconds, e.g. 5000 ms with currentValue 23 gives 5 - 2 =
        // 3; specified mode gives max minus progress.
        int  progress;
        if (!isInSpecifiedMode) {
            progress = _duration/1000 - (getCurrentCostValue());
        } else {
            progress = maxValueInSpecifiedMode - progressInSpecifiedMode;
        }

        // While a number shows, the view is disabled, so it takes no clicks until the close icon
        // appears with setEnabled(true).
        if (!hideNumAhead && progress > 0) {
            setEnabled(false);
            String progressStr = String.valueOf(progress);
            int strCenterWidth = 0;
            Paint progressPaint = new Paint();
            progressPaint.setStrokeWidth(12);
            progressPaint.setTextSize(25);
            progressPaint.setColor(Color.WHITE);
            progressPaint.setTextAlign(Paint.Align.LEFT);
            Rect rect = new Rect();
            progressPaint.getTextBounds(progressStr, 0, progressStr.length(), rect);
            strCenterWidth = rect.width();

            int strCenter = rect.height();

            int strDrawStartX = centre - (strCenterWidth / 2);
            // The baseline sits half the text height below the centre so the digits appear
            // vertically centred.
            int strDrawStartY = centreY + (strCenter / 2);

            canvas.drawText(progressStr, strDrawStartX, strDrawStartY, progressPaint);
        } else {
            setEnabled(true);
            setImageDrawable(closeIcon);
        }
    }


    /**
     * 画圆
     *
     * @param canvas
     */
    private void drawCircle(Canvas canvas, int centre, int centreY, int radius) {
        // The paint is shared by ring and arc, so shader, color and style are reset before drawing
        // the full base ring.
        circlePaint.setShader(null);
        circlePaint.setColor(firstColor);
        circlePaint.setStyle(Paint.Style.STROKE);
        //画圆形
        //centre圆心x坐标，centreY圆心y坐标，radius是半径
        canvas.drawCircle(centre, centreY, radius, circlePaint);

        //画圆弧
        //画最里层的圆弧
        //定义的圆弧的形状和大小的界限
        RectF oval = new RectF(centre - radius, centreY - radius, centre + radius, centreY + radius);

        //阴影颜色圆环
        circlePaint.setShadowLayer(10, 10, 10, Color.parseColor("#CC000000"));
        circlePaint.setColor(secondColor); // 设置圆环的颜色
        circlePaint.setStrokeCap(Paint.Cap.ROUND); //定义画笔的笔触类型。ROUND表示笔触为半圆形。

        //根据进度画圆弧
        if (isInSpecifiedMode) {
            // Sweep is progress over max times 360 degrees; time mode uses elapsed ms over
            // duration, e.g. currentValue 25 with 5000 ms gives 2500 / 5000 * 360 = 180. A zero
            // max or duration draws no arc.
            alphaAngle = maxValueInSpecifiedMode != 0 ? progressInSpecifiedMode * 1.0f / maxValueInSpecifiedMode * 360 : 0;
        } else {
            alphaAngle = _duration != 0 ? currentValue *1.0f*1000 /10*360/_duration*1.0f : 0;
        }


        //画框的形状
        //oval:定义的圆弧的形状和大小的界限
        //useCenter:如果是true，连接到中心，并关闭它，如果是false，则打开圆弧。这会绘制一个扇区，而不是一个圆弧。
        //paint:被用于绘制弧的油漆
        canvas.drawArc(oval, -90, alphaAngle, false, circlePaint);
    }

    public void setHideNumAhead(boolean hideNumAhead) {
        this.hideNumAhead = hideNumAhead;
    }

    /**
     * In specified mode this makes the remaining count 0, so the close icon shows and the arc is
     * full.
     */
    public void clearProgressAndInvalidate() {
        progressInSpecifiedMode = maxValueInSpecifiedMode;
        invalidate();
    }

    private ValueAnimator animator = null;

    /**
     * The animator runs 0 to 3000 linearly over 300 s whatever the duration; onTick gets elapsed
     * ms and duration, and onFinish fires when elapsed ms reaches duration, e.g. step 50 for 5000
     * ms. The animator keeps running after that; only isOnFinish stops further ticks.
     */
    public void setDuration(int duration, int isRewarded, OnFinishListener listener) {
        this.listener = listener;
        this.isRewarded = isRewarded;
        _duration = duration;
        this.animator = ValueAnimator.ofInt(0, maxValue * 10);
        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                currentValue = (int) (valueAnimator.getAnimatedValue());
                // Reporting only values above the last one gives at most one onTick per step,
                // though updates arrive every frame.
                if (currentValue > lastCurrentValue && !isOnFinish) {
                    lastCurrentValue = currentValue;
                    if (listener != null) {
                        listener.onTick(currentValue * 1000 /10, duration);
                    }
                }

                if (isRewarded != 0) {
                    invalidate();
                }

                if (currentValue * 1000 /10 >= duration && !isOnFinish) {
                    isOnFinish = true;
                    if (listener != null) {
                        listener.onFinish();
                    }
                }

            }
        });
        this.animator.setInterpolator(new LinearInterpolator());
        this.animator.setDuration(maxValue * 1000);
        this.animator.start();
    }



    /**
     * Like setDuration but runs up to maxSpsValue seconds and keeps sending onTick after onFinish,
     * since its tick check ignores isOnFinish.
     */
    public void setDurationVideo(int duration, int isRewarded, OnFinishListener listener) {
        this.listener = listener;
        this.isRewarded = isRewarded;
        _duration = duration;
        this.animator = ValueAnimator.ofInt(0, maxSpsValue * 10);
        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                currentValue = (int) (valueAnimator.getAnimatedValue());
                if (currentValue > lastCurrentValue) {
                    lastCurrentValue = currentValue;
                    if (listener != null) {
                        listener.onTick(currentValue * 1000 /10, duration);
                    }
                }

                if (isRewarded != 0) {
                    invalidate();
                }

                if (currentValue * 1000 /10 >= duration && !isOnFinish) {
                    isOnFinish = true;
                    if (listener != null) {
                        listener.onFinish();
                    }
                }

            }
        });
        this.animator.setInterpolator(new LinearInterpolator());
        this.animator.setDuration(maxSpsValue * 1000);
        this.animator.start();
    }

    private boolean hasVideoFinished = false;
    /**
     * 使用外部指定的进度更新
     */
    public void updateProgressWithSpecificValue(int maxProgress, int progress, OnFinishListener finishListener) {
        // onTick is sent on every call; onFinish only when progress equals maxProgress exactly,
        // and once per view, guarded by hasVideoFinished rather than isOnFinish.
        isInSpecifiedMode = true;
        progressInSpecifiedMode = progress;
        maxValueInSpecifiedMode = maxProgress;

        if (finishListener != null) {
            finishListener.onTick(progress, maxProgress);
        }

        if (progress == maxProgress && finishListener != null && !hasVideoFinished) {
            hasVideoFinished = true;
            finishListener.onFinish();
        }

        invalidate();
    }

    public int getIsRewarded() {
        return isRewarded;
    }

    public void setIsRewarded(int isRewarded) {
        this.isRewarded = isRewarded;
    }

    public void pause() {
        // Animator pause and resume exist from API 19, so on older versions these do nothing and
        // the countdown keeps running.
        if (animator != null && Build.VERSION.SDK_INT >= 19) {
            animator.pause();
        }
    }

    public void resume() {
        if (animator != null && Build.VERSION.SDK_INT >= 19) {
            animator.resume();
        }
    }

    /**
     * Elapsed whole seconds in time mode (tenths divided by 10), or the pushed progress value in
     * specified mode.
     */
    public int getCurrentCostValue() {
        return isInSpecifiedMode ? progressInSpecifiedMode : currentValue/10;
    }

    public void cancle() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /**
     * Unlike cancle, end() jumps the animator to its final value, so the update listener runs once
     * more and fires onFinish if it has not fired yet.
     */
    public void end() {
        if (animator != null) {
            animator.end();
            animator = null;
        }
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public interface OnFinishListener {
        void onTick(int currentValue, int durationInMs);
        void onFinish();
    }


    /**
     * 像素转dp
     *
     * @param pxValue
     * @return
     */
    public static int px2dip(int pxValue) {
        // Divides by the system display density and adds 0.5 so the int cast rounds, e.g. 10 px at
        // density 3 gives 3.
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }


    /**
     * dp转像素
     *
     * @param dpValue
     * @return
     */
    public static float dip2px(float dpValue) {
        // The result already carries +0.5, so callers casting to int get a rounded pixel count,
        // e.g. 2 dp at density 3 gives 6.5, cast to 6.
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return dpValue * scale + 0.5f;
    }

}
