/*
 * Runs a MoPub rewarded-video custom event on the SEN SDK. checkAndInitializeSdk reads appKey and
 * placementId and sets GDPR. It also builds a forwarder that takes over the SDK's init listener,
 * starts the SDK if needed and returns whether init had already finished. loadWithSdkInitialized
 * prepares the rewarded ad, or reports NO_FILL when init has not succeeded or no placement is
 * known. When init completes later, the forwarder calls loadWithSdkInitialized again with the
 * extras it saved. All availability and show calls go to the SDK by placementId.
 */
package com.fennora.mopub.plugin;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPub;
import com.mopub.mobileads.CustomEventRewardedVideo;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.fennora.sdk.sen.SEN;

import java.util.Map;

public class SenCustomEventReward extends CustomEventRewardedVideo {
    String placementId = "";
    private String parameter = "";


    @Override
    protected boolean hasVideoAvailable() {
        // Asks the SDK about the current placementId, which is empty until checkAndInitializeSdk
        // runs.
        return SEN.isRewardedAdAvailable(placementId);
    }

    @Override
    protected void showVideo() {
        SEN.showRewardedAd(placementId);
    }

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener() {
        return null;
    }

    @NonNull
    @Override
    protected String getAdNetworkId() {
        // MoPub gets the placement id as the network id, including in the NO_FILL report from
        // loadWithSdkInitialized.
        return placementId;
    }

    @NonNull
    private SenAdapterConfiguration senAdapterConfiguration = new SenAdapterConfiguration();

    @Override
    protected boolean checkAndInitializeSdk(@NonNull final Activity launcherActivity, @NonNull final Map<String, Object> launcherActivity2, @NonNull final Map<String, String> launcherActivity3) {
        final boolean gdprApplies = MoPub.getPersonalInformationManager().gdprApplies();
        SEN.setGDPR(gdprApplies);
        String appKey = launcherActivity3.get("appKey");
        placementId = launcherActivity3.get("placementId");

        // The parameter is already typed Activity, so this fails only when it is null.
        if (!(launcherActivity instanceof Activity)) {
            Log.d("mopub", "Sample SDK requires an Activity context to initialize");
            return false;
        }
        // The constructor replaces the SDK's init listener and stores both extras maps, so
        // onInitSuccess can repeat the load with them.
        senCustomRewardedEnventForwarder = new SenRewardedForwarder(launcherActivity, launcherActivity2, launcherActivity3, SenCustomEventReward.this);

        // The initializer reads this new forwarder's static init flag. That flag is shared with
        // every earlier rewarded forwarder.
        boolean mDidInitializeSdk = RewardedSdkInitializer.initRewardedSdk(launcherActivity, appKey, senCustomRewardedEnventForwarder);
        SEN.setRewardedAdListener(senCustomRewardedEnventForwarder);
        Log.d("mopub", "requiresInitialization: " + mDidInitializeSdk);
        return mDidInitializeSdk;
    }

    /**
     * Holds the forwarder from the latest checkAndInitializeSdk. loadWithSdkInitialized
     * dereferences it, so that method must run first.
     */
    SenRewardedForwarder senCustomRewardedEnventForwarder;

    @Override
    protected void loadWithSdkInitialized(@NonNull final Activity launcherActivities, @NonNull final Map<String, Object> launcherActivity2, @NonNull final Map<String, String> launcherActivity3) {
        Log.d("mopub", "loadWithSdkInitialized: " + launcherActivity3.toString() + "\n" + senCustomRewardedEnventForwarder.isInitialized());
        // An empty map keeps the id set in checkAndInitializeSdk. A non-empty map without the key
        // sets it to null, which the next check treats as missing.
        if (!launcherActivity3.isEmpty())
            placementId = launcherActivity3.get("placementId");
        Log.d("mopub", "loadWithSdkInitialized pid: " + placementId);
        // For example, a call before init succeeds, or with an empty id, fails at once with
        // NO_FILL. Otherwise the result comes later through onRewardedAdAvailabilityChanged.
        if (!senCustomRewardedEnventForwarder.isInitialized() || TextUtils.isEmpty(placementId)) {
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(SenCustomEventReward.class, getAdNetworkId(), MoPubErrorCode.NO_FILL);
        } else {
            SEN.prepareRewardedAd(placementId);
        }
    }

    @Override
    protected void onInvalidate() {

    }
}
