package com.mopub.mobileads;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.mopub.common.LifecycleListener;

import java.util.Map;

/**
 * Stand-in for the MoPub SDK's rewarded custom event (the MoPub SDK, an ad service, is not
 * rebuilt): MoPubHost initializes, loads and shows it, and it answers through
 * MoPubRewardedVideoManager.
 */
public abstract class CustomEventRewardedVideo {

    protected abstract boolean hasVideoAvailable();

    protected abstract void showVideo();

    @Nullable
    protected abstract LifecycleListener getLifecycleListener();

    @NonNull
    protected abstract String getAdNetworkId();

    protected abstract boolean checkAndInitializeSdk(@NonNull Activity launcherActivity,
                                                     @NonNull Map<String, Object> localExtras,
                                                     @NonNull Map<String, String> serverExtras);

    protected abstract void loadWithSdkInitialized(@NonNull Activity activity, @NonNull Map<String, Object> localExtras,
                                                   @NonNull Map<String, String> serverExtras);

    protected abstract void onInvalidate();
}
