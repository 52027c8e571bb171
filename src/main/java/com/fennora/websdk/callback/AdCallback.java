/*
 * Callbacks for an ad's lifecycle: ready, show start and end, close, and impression success with
 * timing values, ids and config, or impression failure.
 */
package com.fennora.websdk.callback;

import com.fennora.sdk.model.PlacementConfig;

public interface AdCallback {

    void onShowStart();
    void onShowEnd();
    void onClose();
    void onReady();
    void onImpressionSuccess(long impressionRequestTime, long impressionRequestTimeBack, String placementId, String requestId, String adUuid, PlacementConfig placementConfig);
    void onImpressionFail();
}
