/*
 * Reveal or hide effect: a filled circle whose radius an animator moves between zero and the
 * distance from the start point to the farthest screen corner plus 100 dp. start() copies
 * duration, screen size, start point and listener from a CircleZoomAnimHelper.Builder, then each
 * animation frame stores the radius and onDraw paints the circle. Expanding grows the radius from
 * zero; collapsing shrinks it to zero and clears the canvas to transparent before each draw.
 */
package com.fennora.websdk.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.view.View;

import com.fennora.sdk.utils.DimenUtils;

/**
 * 功能描述:通过展开和合拢的动画切换页面
 * 使用方法:直接创建CircleView 类,设置参数,执行 start() 方法即可
 * 展开：isZoom = true  点击位置扩展至全屏,需要通过 builder.setPoint(Point point) 设置切换位置
 */
public class CircleView extends View {
    private Paint mPaint;
    private float radius = 0;
    private boolean isZoom = true;//是否是展开效果
    private Point startPoint;
    private int screenWidth = 0;//屏幕宽
    private int screenHeight = 0;//屏幕高
    private CircleZoomAnimHelper.Builder builder;
    private CircleZoomAnimHelper.OnAnimationListener mAnimationListener;//动画结束监听

    public CircleView(Context context, int color,int alpha) {
        super(context);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);//设置为填充
        mPaint.setStrokeWidth(10);//设置画笔宽度
        mPaint.setAlpha(alpha);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (startPoint != null) {//有设置开始点位置
            if (isZoom == false) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);//清屏
            }
            canvas.drawCircle(startPoint.x, startPoint.y, radius, mPaint);
        } else {
            // Without a start point the circle is centred in the view.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, mPaint);
        }
    }

    /**
     * start
     *
     * @param isZoom  是否是扩散
     * @param builder 设置参数
     */
    public void start(boolean isZoom, CircleZoomAnimHelper.Builder builder) {
        // The 2000 ms default applies only when builder is null, yet getMaxLine reads startPoint
        // and startAnim reads the builder's interpolator, so a non-null builder is needed in
        // practice.
        int duration = 2000;
        if (builder != null) {
            this.builder = builder;
            mAnimationListener = builder.mOnAnimationListener;
            duration = builder.getDuration();
            screenWidth = builder.getScreenWidth();
            screenHeight = builder.getScreenHeight();
            // A missing point defaults to the screen centre and is written back into the builder,
            // so later builder.getPoint() calls see it too.
            if (builder.getPoint() == null) {
                builder.setPoint(new Point(screenWidth / 2, screenHeight / 2));
            }
            startPoint = builder.getPoint();
        }

        this.isZoom = isZoom;

        float maxLine = getMaxLine();
        if (this.isZoom) {
            startAnim(0, maxLine, duration);
        } else {
            startAnim(maxLine, 0, duration);
        }
    }


    /**
     * Example: on a 1080x1920 screen from the centre (540, 960) every corner is about 1101.5 px
     * away; from (0, 0) the farthest corner is about 2202.9 px. Adding 100 dp takes the circle
     * past every corner, so the expanded state covers the whole screen.
     */
    private float getMaxLine() {
        float x = startPoint.x;
        float y = startPoint.y;

        float line1 = (float) Math.sqrt(x * x + y * y);
        float line2 = (float) Math.sqrt((screenWidth - x) * (screenWidth - x) + y * y);
        float line3 = (float) Math.sqrt((screenWidth - x) * (screenWidth - x) + (screenHeight - y) * (screenHeight - y));
        float line4 = (float) Math.sqrt(x * x + (screenHeight - y) * (screenHeight - y));

        return Math.max(Math.max(line1, line2), Math.max(line3, line4)) + DimenUtils.dpToPx(100L);
    }

    private void startAnim(float start, float end, int duration) {
        ValueAnimator animator = null;
        animator = ValueAnimator.ofFloat(start, end);

        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the new radius and invalidate() schedules onDraw to paint it.
                radius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        // The animation start calls onAnimationEndIn and its end calls onAnimationEndOut; cancel
        // and repeat notify nothing.
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                if (mAnimationListener != null) {
                    mAnimationListener.onAnimationEndIn();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimationListener != null) {
                    mAnimationListener.onAnimationEndOut();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        // Another read of builder, so start() must have received a non-null one.
        animator.setInterpolator(builder.getInterpolator());
        animator.start();//动画开始
    }

}
