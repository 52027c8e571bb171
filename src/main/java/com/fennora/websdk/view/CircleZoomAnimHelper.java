/*
 * Collects the settings of a circle zoom animation through a fluent Builder: duration, screen
 * size, switch point and interpolator, plus a listener with two callbacks. Each setter stores its
 * value and returns the same Builder so calls can be chained. The getters hand the values back,
 * and nothing in this file runs an animation.
 */
package com.fennora.websdk.view;

import android.animation.TimeInterpolator;
import android.graphics.Point;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Parameters and listener for CircleView's expand and collapse animation.
 */
public class CircleZoomAnimHelper {

    public interface OnAnimationListener {
        void onAnimationEndIn();//动画开始

        void onAnimationEndOut();//动画结束
    }

    public static class Builder {
        /**
         * Package-private and without a getter, so code in this package reads the field directly.
         */
        OnAnimationListener mOnAnimationListener;
        /**
         * Stays 2000 unless setDuration is called. The setter accepts any int, zero and negative
         * values included.
         */
        private int duration = 2000;
        /**
         * Both sizes stay 0 until setScreenSize is called.
         */
        private int screenWidth;
        private int screenHeight;
        private Point point;//切换位置,为空时取屏幕中心
        /**
         * Created once with the Builder and never replaceable, so every caller of getInterpolator
         * shares this one accelerate-decelerate instance.
         */
        private final TimeInterpolator interpolator = new AccelerateDecelerateInterpolator();

        public Builder setOnAnimationListener(OnAnimationListener listener) {
            this.mOnAnimationListener = listener;
            return this;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder setScreenSize(int screenWidth, int screenHeight) {
            this.screenWidth = screenWidth;
            this.screenHeight = screenHeight;
            return this;
        }

        public Builder setPoint(Point point) {
            this.point = point;
            return this;
        }

        public int getDuration() {
            return duration;
        }

        public int getScreenWidth() {
            return screenWidth;
        }

        public int getScreenHeight() {
            return screenHeight;
        }

        public Point getPoint() {
            return point;
        }

        public TimeInterpolator getInterpolator() {
            return interpolator;
        }
    }
}
