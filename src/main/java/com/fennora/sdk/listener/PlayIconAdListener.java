/*
 * Callbacks the app implements for a play-icon placement: shown, hidden, availability, display
 * failure and clicks, each keyed by placement id.
 */
package com.fennora.sdk.listener;

import com.fennora.sdk.model.SENError;

public interface PlayIconAdListener {
    void onPlayIconAdDisplayed(String placementId);

    void onPlayIconAdHided(String placementId);

    void onPlayIconAdAvailabilityChanged(String placementId, boolean isAvailable, SENError error);

    void onPlayIconAdDisplayFailed(String placementId, SENError error);

    void onPlayIconAdClicked(String placementId, String creative);
}
