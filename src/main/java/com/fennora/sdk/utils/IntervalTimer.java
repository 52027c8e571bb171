/*
 * Sends an app-alive event at the interval from the SDK settings whenever the app is not in the
 * background.
 */
package com.fennora.sdk.utils;

import com.fennora.sdk.sen.AdSdkController;

import java.util.Timer;
import java.util.TimerTask;

public class IntervalTimer {
    private Timer timer;
    private int intervalMillis;

    public IntervalTimer() {
        if (AdSdkController.getInstance().getSdkConfig() == null ||
                AdSdkController.getInstance().getSdkConfig().getSettings() == null) {
            return;
        }
        // Seconds to milliseconds, e.g. 30 gives 30000; missing settings or a non-positive value
        // leave no timer, and start then does nothing.
        intervalMillis = AdSdkController.getInstance().getSdkConfig().getSettings().getIntervalSeconds() * 1000;
        if (intervalMillis <= 0) {
            return;
        }
        if (timer == null) {
            timer = new Timer();
        }
    }

    public void start() {
        if (timer == null || intervalMillis <= 0) {
            return;
        }
        // First run is immediate, and each start call adds another repeating task to the timer.
        timer.schedule(new IntervalTask(), 0, intervalMillis);
    }

    class IntervalTask extends TimerTask {
        @Override
        public void run() {
            if (AdSdkController.getInstance().inBackground) return;
            AdSdkController.getInstance().sendAppAliveEvent();
        }
    }
}
