/*
 * Starts the SEN SDK for a rewarded load unless the rewarded forwarders' shared flag says init
 * already succeeded, and returns that earlier state.
 */
package com.fennora.mopub.plugin;

import android.app.Activity;

import com.fennora.sdk.sen.SEN;

class RewardedSdkInitializer {
    static boolean initRewardedSdk(final Activity activity, final String appKey, SenRewardedForwarder rewardsListener) {
        final boolean isInit = rewardsListener.isInitialized();
        if (!isInit) {
            SEN.init(activity.getApplication(), appKey);
        }
        // False means init was just started, and loading continues from the forwarder's
        // onInitSuccess.
        return isInit;
    }

}
