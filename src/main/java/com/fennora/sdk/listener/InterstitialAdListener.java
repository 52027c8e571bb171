/*
 * Interstitial lifecycle callbacks. Only the failure callback carries a placement and error, plus
 * a flag that ListenerDispatcher treats as a failure during show.
 */
package com.fennora.sdk.listener;

import com.fennora.sdk.model.SENError;

public interface InterstitialAdListener {

    public void onSenInterstitialLoaded();

    public void onSenInterstitialFailed(String placementId, SENError senError, boolean isLoadedFrom);

    public void onSenInterstitialShown();

    public void onSenInterstitialClicked();

    public void onSenInterstitialImpression();

    public void onSenLeaveApplication();

    public void onSenInterstitialDismissed();
}
