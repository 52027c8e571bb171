package com.fennora.admob.plugin;

import android.app.Activity;

import com.fennora.sdk.sen.SEN;

/**
 * Init state lives in a static flag on the forwarder, so after one success later requests skip
 * SEN.init.
 */
class InterstitialInitializer {

    // Starts SDK initialization if needed; returns whether the SDK was already initialized
    static boolean initializeIfNeeded(Activity activity, String appKey, SenInterstitialForwarder senInterstitialForwarder) {
        boolean isInitialized = senInterstitialForwarder.isInitialized();
        if (!isInitialized) {
            SEN.init(activity.getApplication(), appKey);
        }
        return isInitialized;
    }

}
