package com.mopub.mobileads;

import com.mopub.common.MoPubReward;

/**
 * Stand-in for the MoPub SDK's rewarded-video manager (the MoPub SDK, an ad service, is not
 * rebuilt): each thing a rewarded custom event tells it is recorded in MoPubHost.told.
 */
public class MoPubRewardedVideoManager {

    /**
     * This only records a line, whereas MoPub's manager passes each event on to the app's
     * rewarded-video listener.
     */
    private static void tell(String what, Class<? extends CustomEventRewardedVideo> customEvent, String adUnit) {
        MoPubHost.told.add(what + " " + customEvent.getSimpleName() + " " + adUnit);
    }

    public static void onRewardedVideoLoadSuccess(Class<? extends CustomEventRewardedVideo> customEvent, String adUnit) {
        tell("rewarded loaded", customEvent, adUnit);
    }

    public static void onRewardedVideoLoadFailure(Class<? extends CustomEventRewardedVideo> customEvent, String adUnit,
                                                  MoPubErrorCode errorCode) {
        tell("rewarded failed " + errorCode, customEvent, adUnit);
    }

    public static void onRewardedVideoPlaybackError(Class<? extends CustomEventRewardedVideo> customEvent, String adUnit,
                                                    MoPubErrorCode errorCode) {
        tell("rewarded playback error " + errorCode, customEvent, adUnit);
    }

    public static void onRewardedVideoStarted(Class<? extends CustomEventRewardedVideo> customEvent, String adUnit) {
        tell("rewarded started", customEvent, adUnit);
    }

    public static void onRewardedVideoClicked(Class<? extends CustomEventRewardedVideo> customEvent, String adUnit) {
        tell("rewarded clicked", customEvent, adUnit);
    }

    public static void onRewardedVideoClosed(Class<? extends CustomEventRewardedVideo> customEvent, String adUnit) {
        tell("rewarded closed", customEvent, adUnit);
    }

    public static void onRewardedVideoCompleted(Class<? extends CustomEventRewardedVideo> customEvent, String adUnit,
                                                MoPubReward reward) {
        tell("rewarded completed " + reward, customEvent, adUnit);
    }
}
