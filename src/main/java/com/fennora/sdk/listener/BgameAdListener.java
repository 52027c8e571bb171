package com.fennora.sdk.listener;

import com.fennora.sdk.model.SENError;

/**
 * This Listener is used to get callbacks on Bgame.
 */
public interface BgameAdListener {

    public void onAdOpened(String placement);
    public void onAdClosed(String placement);
    /**
     * senError may be null, because the dispatcher forwards it without a check.
     */
    public void onAdFailed(SENError senError,String placement);
    public void onGetRewarded(String placement,String name, String reward, String extraInfo);
}
