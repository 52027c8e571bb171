/*
 * Callbacks the app implements to follow an ad wall placement through availability, opening,
 * rewards, coin credits and closing. Failures come with an SENError.
 */
package com.fennora.sdk.listener;

import com.fennora.sdk.model.SENError;

public interface AdWallListener {
    void onAdWallAvailabilityChanged(String placementId, boolean isAvailable, SENError error);

    void onAdWallOpened(String placementId);

    void onAdWallShowFailed(String placementId, SENError error);

    void onAdWallRewarded(String placementId, String name, String reward);

    boolean onAdWallAdCredited(int credits, int total, boolean isTotalCreditAvailable);

    void onGetAdWallAdCreditsFailed(SENError error);

    void onAdWallClosed(String placementId);
}
