/*
 * Callbacks the app implements to follow a rewarded placement through availability, opening,
 * start, click, end, reward and close.
 */
package com.fennora.sdk.listener;

import com.fennora.sdk.model.SENError;

public interface RewardedAdListener {
    void onRewardedAdOpened(String placementId);

    void onRewardedAdClosed(String placementId);

    /**
     * error is null when the ad became available.
     */
    void onRewardedAdAvailabilityChanged(String placementId, boolean available, SENError error);

    /**
     * AdSdkController passes the reward's amount and unit, and extraInfo as JSON text holding the
     * campaign, offer and session ids.
     */
    void onRewardedAdRewarded(String placementId, String amount, String currencyUnit, String extraInfo);

    void onRewardedAdShowFailed(String placementId, SENError error);

    void onRewardedAdClicked(String placementId, String creative);

    void onRewardedAdStarted(String placementId);

    void onRewardedAdEnded(String placementId);
}
