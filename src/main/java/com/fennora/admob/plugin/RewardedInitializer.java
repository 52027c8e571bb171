package com.fennora.admob.plugin;

import android.app.Activity;

import com.fennora.sdk.sen.SEN;

/**
 * Uses the rewarded forwarder's static flag, which is separate from the interstitial one, so each
 * format triggers its own SEN.init.
 */
class RewardedInitializer {

    // Starts SDK initialization if needed; returns whether the SDK was already initialized
    static boolean initializeIfNeeded(Activity activity, String appKey, SenRewardedForwarder senRewardedForwarder) {
        boolean isInitialized = senRewardedForwarder.isInitialized();
        if (!isInitialized) {
            SEN.init(activity.getApplication(), appKey);
        }
        return isInitialized;
    }
}
