/*
 * Starts the SEN SDK for an interstitial load unless the interstitial forwarders' shared flag says
 * init already succeeded, and returns that earlier state.
 */
package com.fennora.mopub.plugin;

import android.app.Activity;

import com.fennora.sdk.sen.SEN;

class InterstitialSdkInitializer {
    static boolean initInterstitialSdk(final Activity activity, final String appKey, final SenInterstitialForwarder adRewardsListener) {
        final boolean isInit = adRewardsListener.isInitialized();
        if (!isInit) {
            SEN.init(activity.getApplication(), appKey);
        }
        // True means init had already finished and the caller may request at once. False means
        // init was just started, and the request waits for the forwarder's onInitSuccess.
        return isInit;
    }

}
