/*
 * A JavaScript bridge through which the web ad page reports playback start, stop, error, clicks,
 * custom events and logs, each forwarded to the hosting activity and the AdSdkController
 * singleton. The activity is held weakly. The lifecycle callbacks do nothing once it is cleared or
 * its timeUp flag is set. createTime, taken at construction, is the base for the start latency
 * sent with the impression. The ended, endCardShown and activity-finished flags make onStop's
 * reward path run at most once and tag later clicks.
 */
package com.fennora.sdk.sen.ive;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.fennora.sdk.CommonParams;
import com.fennora.sdk.events.EventAnalyzeData;
import com.fennora.sdk.model.PlacementConfig;
import com.fennora.sdk.offer.Offer;
import com.fennora.sdk.sen.AdSdkController;
import com.fennora.sdk.sen.CappingManager;
import com.fennora.sdk.sen.WebViewContainerActivity;
import com.fennora.sdk.sen.video.JsBridge;
import com.fennora.sdk.utils.DeviceInfo;
import com.fennora.sdk.utils.EventTracker;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class IveJsInterface extends JsBridge {
    private final String tagName = "IVEJsInterface";

    private String placementId;
    private String currencyUnit;
    private String currencyAmount;
    private String campaignId;
    private String offerId;
    private String downloadUrl;
    private String clickUrl;
    private String sessionId;
    private String reqId;
    private WeakReference<WebViewContainerActivity> activityRef;
    private int progress = 0;
    private boolean ended = false;
    private boolean hasEndCard;
    private boolean endCardShown = false;
    private boolean finished = false;
    private long lastStartTime;
    private long duration;
    private long createTime;
    private boolean isHttpUrl;
    private int adType;
    /**
     * Stays -1 within this class and is passed unchanged to the impression, reward and click
     * reports.
     */
    private int orientation = -1;
    private String impressionUrl;
    private Object extraData;
    private String extra;
    private Offer offer;
    boolean sendReport;

    public IveJsInterface(WebViewContainerActivity activityRef, String campaignId, String offerId,
                          String urls, String placementId, String amount, String unit,
                          String downloadUrl, String clickUrl, String impressionUrl,
                          String sessionId, String reqId, boolean hasEndCard,
                          int adType, long duration, Object tsedata, String sps,
                          Offer offer, boolean sendReport) {
        super();
        this.campaignId = campaignId;
        this.offerId = offerId;
        this.sessionId = sessionId;
        this.reqId = reqId;
        this.placementId = placementId;
        this.currencyUnit = unit;
        this.currencyAmount = amount;
        this.impressionUrl = impressionUrl;
        this.activityRef = new WeakReference<>(activityRef);
        this.downloadUrl = downloadUrl;
        this.clickUrl = clickUrl;
        this.hasEndCard = hasEndCard;
        if (!TextUtils.isEmpty(urls) && urls.startsWith("http")) {
            isHttpUrl = true;
        } else {
            isHttpUrl = false;
        }
        // Taken before the Begin marker below, so IVEStartCostTime_Suc in onStart measures from
        // this point.
        createTime = System.currentTimeMillis();
        this.adType = adType;
        this.duration = duration;
        this.extraData = tsedata;
        this.extra = sps;

        this.offer = offer;
        this.sendReport = sendReport;
        if (this.activityRef != null && this.activityRef.get() != null) {
            // Begin marker sent with zero elapsed time. onStart later sends the matching Suc
            // marker with the real delay.
            EventTracker.getInstance(this.activityRef.get()).trackCostTime("IVEStartCostTime_Begin", 0, campaignId + "");
        }
    }

    /**
     * Does nothing, so all show bookkeeping waits for onStart.
     */
    @JavascriptInterface
    public void onInit() {

    }

    @JavascriptInterface
    public void onStart() {
        // Once the activity is gone or its time is up, a late start from the page reports nothing.
        if (activityRef != null && activityRef.get() != null && !activityRef.get().timeUp) {

            if (activityRef != null && activityRef.get() != null) {
                // Counts this campaign against the show cap before the rewarded frame, progress
                // bar and sound are enabled.
                CappingManager.recordOfferShow(activityRef.get(), campaignId);
                activityRef.get().showRewardedFrame();

                // 开始跑进度条
                activityRef.get().startProgressTracking(-1, activityRef.get().paidCountTime);
                // 隐藏loading
                activityRef.get().hideGameLoading();
                // 解除静音
                activityRef.get().unmuteWebView();
            }
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().markEndcardTime();
                EventTracker.getInstance(activityRef.get()).trackCostTime("IVEStartCostTime_Suc", System.currentTimeMillis() - createTime, campaignId + "");
            }
            // The impression carries the activity's current report info, unlike onStop's reward,
            // which builds a config by hand.
            PlacementConfig placementConfig = activityRef.get().buildReportInfo();
            // Reported with type "1" and the time since construction. For example, with createTime
            // at 1000 ms and this call at 3500 ms, the value is 2500.
            AdSdkController.getInstance().reportImpression(placementId, campaignId, offerId,
                    impressionUrl, "1", System.currentTimeMillis() - createTime, isHttpUrl, false, adType, orientation, sessionId, reqId,
                    DeviceInfo.isPingDone(), DeviceInfo.getIp(), duration, "", "", "", offer, placementConfig);
            lastStartTime = System.currentTimeMillis();
        }
    }

    @Override
    @JavascriptInterface
    public void onStop() {
        // Same guard as onStart: after timeUp, a page stop neither ends the ad nor grants a
        // reward.
        if (activityRef != null && activityRef.get() != null && !activityRef.get().timeUp) {

            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().setEndcardShown(true);
            }

            // The ended flag lets repeated onStop calls notify ad end only once.
            if (!this.ended) {
                this.ended = true;
                AdSdkController.getInstance().onRewardedAdEnded(placementId);
                // A reward is granted only if the activity has not finished and hasEndCard is
                // true. markFinished then makes isFinished true, which blocks a second grant.
                if (!activityRef.get().isFinished() && hasEndCard) {
                    // Set before the reward call, so any later click reports endCardShown as true.
                    endCardShown = true;
                    activityRef.get().markFinished();
                    // No reward report is sent when adType is 2 or when sendReport is false.
                    if (adType != 2 && sendReport) {
                        // A fresh config with its four timing strings set to "-1", rather than
                        // buildReportInfo's values.
                        PlacementConfig placementConfig = new PlacementConfig();
                        placementConfig.setStartTime("-1");
                        placementConfig.setEndTime("-1");
                        placementConfig.setShowTime("-1");
                        placementConfig.setCloseTime("-1");
                        AdSdkController.getInstance().onRewardGranted(placementId, currencyAmount, currencyUnit, campaignId, offerId, sessionId, reqId, false, adType, orientation, offer, placementConfig);
                    }
                }
            }
        }
    }

    @Override
    @JavascriptInterface
    public void onError() {
        // An error shows the end card and reports a close, but never marks the ad ended or grants
        // a reward.
        if (activityRef != null && activityRef.get() != null && !activityRef.get().timeUp) {
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().showEndcard();
                activityRef.get().reportCloseEvent();
            }
        }
    }

    @Override
    @JavascriptInterface
    public void onProgress(int cur, int total) {
        // Only the current position is kept; total is ignored.
        this.progress = cur;
    }

    @Override
    @JavascriptInterface
    public void doCloseAction() {

    }

    @Override
    @JavascriptInterface
    public void doDownloadAction() {
        // Stays empty when the activity is gone or finishing.
        String clickResult = "";
        if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
            clickResult = activityRef.get().getClickResult();
        }
        String currentCost = "";
        PlacementConfig placementConfig = null;
        // instanceof is also false for a cleared reference, so currentCost then stays "" and
        // placementConfig stays null.
        if (activityRef.get() instanceof WebViewContainerActivity) {
            currentCost = activityRef.get().getCurrentCost() + "";
            placementConfig = activityRef.get().buildReportInfo();
        }
        // The eighth argument is fixed at "2" here. doClickDownloadAction fills the same slot with
        // the page's isendcard value.
        AdSdkController.getInstance().handleOfferClick("",
                placementId, campaignId, offerId, downloadUrl, clickUrl, orientation, "2", clickResult, "1", false, adType, sessionId, reqId, endCardShown, extraData, extra, currentCost, placementConfig, offer);
    }

    @JavascriptInterface
    public void doClickDownloadAction(String data) {
        // Stays "" if the JSON fails to parse or has no isendcard key. For example,
        // {"isendcard":"1"} yields "1".
        String isendcard = "";
        try {
            JSONObject dataJson = new JSONObject(data);
            isendcard = dataJson.optString("isendcard");
        } catch (JSONException e) {
            // A parse failure is only printed, and the click is still reported below.
            e.printStackTrace();
        }
        String clickResult = "";
        if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
            clickResult = activityRef.get().getClickResult();
        }
        String currentCost = "";
        PlacementConfig placementConfig = null;
        if (activityRef.get() instanceof WebViewContainerActivity) {
            currentCost = activityRef.get().getCurrentCost() + "";
            placementConfig = activityRef.get().buildReportInfo();
        }
        AdSdkController.getInstance().handleOfferClick("",
                placementId, campaignId, offerId, downloadUrl, clickUrl, orientation, isendcard, clickResult, "1", false, adType, sessionId, reqId, endCardShown, extraData, extra, currentCost, placementConfig, offer);
    }

    @Override
    @JavascriptInterface
    public void doEvent(String data) {
        // Null or empty data sends no event.
        if (!TextUtils.isEmpty(data)) {
            JSONObject commonData = CommonParams.getInstance().buildCommonJson();
            try {
                commonData.put("placement_id", placementId);
                commonData.put("campaign_id", campaignId);
                commonData.put("offer_id", offerId);
                commonData.put("session_id", sessionId);
                // The page data is nested as an object. If it is not a JSON object, the exception
                // skips the send entirely.
                commonData.put("sps_data", new JSONObject(data));

                // Event name "sps_event_data" with code 18, built on the common parameters plus
                // this bridge's ids.
                EventAnalyzeData analyzeData = new EventAnalyzeData("sps_event_data", 18, commonData);
                AdSdkController.getInstance().sendEvent(analyzeData, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    @JavascriptInterface
    public void doLog(String log) {
        Log.i(tagName, "LOG --> " + log);
    }

    @JavascriptInterface
    public void doCommonEventData(String data) {
        try {
            JSONObject dataJson = new JSONObject(data);
            // The bridge's session id replaces any session_id the page sent, unless the bridge's
            // own is empty.
            if (!TextUtils.isEmpty(sessionId)) {
                dataJson.put("session_id", sessionId);
            }
            JSONObject commonData = CommonParams.getInstance().buildCommonJson();
            // The page keys are flattened into the common JSON, and put replaces common keys with
            // the same name.
            Iterator iterator = dataJson.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                // Each value is sent as a string via optString, so {"step":3} becomes "step":"3".
                String value = dataJson.optString(key);
                commonData.put(key, value);
            }
            AdSdkController.getInstance().sendCommonEvent("common_event_data", 22, commonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
