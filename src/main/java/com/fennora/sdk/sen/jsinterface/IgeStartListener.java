/*
 * An AdCallback that turns a web ad's impression and close callbacks into SDK reports for one
 * Offer. The constructor copies the offer's ids, currency and URLs and starts the timer.
 * onImpressionSuccess reports the impression and track data, records a capped show and logs cost
 * time; onImpressionFail logs only the failure time. Both do nothing when the context is null or
 * cleared. onClose reports ad end regardless.
 */
package com.fennora.sdk.sen.jsinterface;

import android.content.Context;

import com.fennora.sdk.model.PlacementConfig;
import com.fennora.sdk.offer.Offer;
import com.fennora.sdk.sen.AdSdkController;
import com.fennora.sdk.sen.CappingManager;
import com.fennora.sdk.sen.ImpressionDataBuilder;
import com.fennora.sdk.utils.DeviceInfo;
import com.fennora.sdk.utils.EventTracker;
import com.fennora.websdk.PrefsUtils;
import com.fennora.websdk.callback.AdCallback;

import java.lang.ref.WeakReference;

public class IgeStartListener implements AdCallback {
    private final String tag = "IGEJsInterface";
    private String placementId;
    private String campaignId;
    private String offerId;
    private Offer campaignInfo;
    private String currencyAmount;
    private String currencyUnit;
    private String adPackage;
    private String impressionUrl;
    private WeakReference<Context> containerRef;
    private long startTime;
    private String sessionId;
    private String reqId;
    private int adFormat;
    private int adSlot;
    private long firstSuccessTime = 0; // 第一次展示时间

    /**
     * campaignInfo must be non-null because it is read at once. A null context leaves containerRef
     * null, which silences the impression callbacks.
     */
    public IgeStartListener(Context containerRef, String placementId, Offer campaignInfo, int adFormat, int adSlot) {
        this.campaignInfo = campaignInfo;
        this.campaignId = campaignInfo.getCampaignid();
        this.offerId = campaignInfo.getOfferid();
        this.placementId = placementId;
        this.currencyUnit = campaignInfo.getAdCurrencyUnit();
        this.currencyAmount = campaignInfo.getAdCurrencyAmount();
        this.adPackage = campaignInfo.getAdPkg();
        this.impressionUrl = campaignInfo.getAdImpressionUrl();
        this.sessionId = campaignInfo.getNewSessionId();
        this.reqId = campaignInfo.getReq_id();
        if (containerRef != null) {
            this.containerRef = new WeakReference<Context>(containerRef);
        }
        // The base for both cost-time markers and the impression elapsed time.
        this.startTime = System.currentTimeMillis();
        this.adFormat = adFormat;
        this.adSlot = adSlot;
        if (this.containerRef != null && this.containerRef.get() != null) {
            EventTracker.getInstance(this.containerRef.get()).trackCostTime("IGEStartCostTime_Begin", 0, campaignId + "");
        }
    }

    @Override
    public void onImpressionSuccess(long currentTime, long loadTime, String errorMsg, String userUrl, String loadFailedDomian, PlacementConfig placementConfig) {
        if (containerRef != null && containerRef.get() != null) {
            // A stored "Impression" value of 1 (default 0) suppresses everything below, including
            // the capping record and cost time.
            if (PrefsUtils.getInt(containerRef.get(), "Impression", 0) == 1) {
                return;
            }
            // Elapsed time uses the caller's currentTime. For example, startTime 10000 and
            // currentTime 12400 give 2400. loadTime fills the duration slot.
            AdSdkController.getInstance().reportImpression(placementId, campaignId, offerId,
                    impressionUrl, "3", (currentTime - startTime), true, true, adFormat, adSlot, sessionId, reqId,
                    DeviceInfo.isPingDone(), DeviceInfo.getIp(), loadTime, errorMsg, userUrl, loadFailedDomian, campaignInfo, placementConfig);
            // The track id comes from the show UUID for this ad format and placement, and is sent
            // with "tsdata" and code 11.
            String trackId = ImpressionDataBuilder.getShowUuid(containerRef.get(), adFormat, placementId);
            AdSdkController.getInstance().reportTrackData(containerRef.get(), campaignInfo,
                    placementId, trackId, "tsdata", 11);

            CappingManager.recordOfferShow(containerRef.get(), campaignId);

            // Written only on the first success, so later successes keep the earliest time.
            if (firstSuccessTime <= 0) {
                firstSuccessTime = System.currentTimeMillis();
            }
            // Unlike the impression, this uses the clock now, not the passed currentTime.
            EventTracker.getInstance(containerRef.get()).trackCostTime("IGEStartCostTime_Suc", System.currentTimeMillis() - startTime, campaignId + "");
        }
    }

    @Override
    public void onImpressionFail() {
        if (containerRef != null && containerRef.get() != null) {
            EventTracker.getInstance(containerRef.get()).trackCostTime("IGEStartCostTime_Fail", System.currentTimeMillis() - startTime, campaignId + "");
        }
    }

    @Override
    public void onShowStart() {

    }

    @Override
    public void onShowEnd() {

    }

    @Override
    public void onClose() {
        // Not guarded by containerRef, so ad end is reported even after the context is gone.
        AdSdkController.getInstance().onRewardedAdEnded(placementId);
    }

    @Override
    public void onReady() {

    }
}
