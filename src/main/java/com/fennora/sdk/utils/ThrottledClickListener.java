/*
 * Drops clicks that come within a set interval of the last accepted click and passes the rest to
 * onDebouncedClick.
 */
package com.fennora.sdk.utils;

import android.view.View;

public abstract class ThrottledClickListener implements View.OnClickListener {
    /**
     * Static, so the interval is measured across every instance, and a click on one view blocks
     * the others.
     */
    private static long lastClickTime = 0;
    private long intervalMillis = 500; // 默认间隔500ms

    public ThrottledClickListener() {}
    public ThrottledClickListener(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    @Override
    public void onClick(View v) {
        if (isTooFrequent(intervalMillis)) {
            return;
        }
        onDebouncedClick(v);
    }
    public abstract void onDebouncedClick(View v);

    public static boolean isTooFrequent(long clickIntervalMillis) {
        long currentTime = System.currentTimeMillis();
        // A blocked click leaves the time unchanged, e.g. at 2000 ms after a click at 10000, 11500
        // is dropped and 12100 passes; a clock set back passes.
        if (currentTime - lastClickTime < clickIntervalMillis
                && currentTime - lastClickTime >= 0) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }
}
