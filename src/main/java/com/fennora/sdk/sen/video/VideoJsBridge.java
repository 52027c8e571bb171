/*
 * Turns callbacks from the video page's JavaScript into SDK actions. On start it records a show
 * and reports an impression, then it tracks progress, fires the rewarded-end callback once, and
 * either switches to the endcard or finishes when playback ends. It also forwards clicks and event
 * data. The container activity is held only weakly, so every callback re-checks that it still
 * exists, and the playback callbacks stop acting once its timeUp flag is set. startTime, taken at
 * construction, is the base for both the start cost and the impression timing.
 */
package com.fennora.sdk.sen.video;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.fennora.sdk.CommonParams;
import com.fennora.sdk.model.PlacementConfig;
import com.fennora.sdk.offer.Offer;
import com.fennora.sdk.sen.AdSdkController;
import com.fennora.sdk.sen.CappingManager;
import com.fennora.sdk.sen.WebViewContainerActivity;
import com.fennora.sdk.utils.DeviceInfo;
import com.fennora.sdk.utils.EventTracker;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoJsBridge extends JsBridge {

    private final String interfaceName = "VideoJSInterface";
    /**
     * A weak reference, so a bridge still held by the WebView does not keep a finished activity
     * alive. Each callback checks get() for null before use.
     */
    private WeakReference<WebViewContainerActivity> activityRef;
    private String placementId;
    private String uuid;
    private String adTitle;
    private String unitId;

    private int lastProgress = 0;

    private String campaignId;

    private String appName;

    private String sessionId;

    private String videoUrl;

    /**
     * True only when clickUrl is non-empty and starts with "http", which also matches "https". It
     * is passed through to the impression report.
     */
    private boolean isHttpUrl;

    private long startTime;

    private int pageIndex;

    private int duration;

    /**
     * finishReported keeps onRewardedAdEnded to a single call. completed keeps the
     * endcard-or-finish branch to a single pass, since progress events keep arriving after the
     * end.
     */
    private boolean finishReported = false;
    private boolean completed = false;

    /**
     * At the end of playback, 1 switches to the endcard page. Any other value reports completion
     * and the endcard close, then finishes the activity.
     */
    private int playMode = 1;

    private long waitCostMs;

    private Object extraObj;

    private String extraStr;

    private Offer offerBean;

    private String videoTag, posId;

    public VideoJsBridge(WebViewContainerActivity activity, String placementId, String uuid,
                         String adTitle, String posId, String unitId, String videoTag,
                         String appName, String campaignId, String sessionId, String videoUrl,
                         String clickUrl, int pageIndex, int duration, int playMode,
                         long waitCostMs,
                         Object extraObj, String extraStr, Offer offerBean) {
        activityRef = new WeakReference<>(activity);
        this.placementId = placementId;
        this.uuid = uuid;
        this.adTitle = adTitle;
        this.unitId = unitId;
        this.posId = posId;
        this.videoTag = videoTag;
        this.appName = appName;
        this.campaignId = campaignId;
        this.sessionId = sessionId;
        this.videoUrl = videoUrl;

        if (!TextUtils.isEmpty(clickUrl) && clickUrl.startsWith("http")) {
            isHttpUrl = true;
        } else {
            isHttpUrl = false;
        }

        startTime = System.currentTimeMillis();
        this.pageIndex = pageIndex;
        this.duration = duration;
        this.playMode = playMode;

        this.waitCostMs = waitCostMs;
        this.extraObj = extraObj;
        this.extraStr = extraStr;
        this.offerBean = offerBean;

        if (activityRef != null && activityRef.get() != null) {
            // Logs the begin marker with zero cost. onStart later logs the success marker with the
            // time elapsed since startTime.
            EventTracker.getInstance(activityRef.get()).trackCostTime("VideoStartCostTime_Begin", 0L, "" + posId);
        }

    }

    @Override
    @JavascriptInterface
    public void onInit(String data) {
    }

    @Override
    @JavascriptInterface
    public void onStart(String data) {
        // Does nothing once the activity's time is up, so a late start from the page records no
        // show and reports no impression.
        if (activityRef != null && activityRef.get() != null && !activityRef.get().timeUp) {
            // The show is recorded before the UI switches and before the impression is sent.
            CappingManager.recordOfferShow(activityRef.get(), this.posId);

            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().showRewardedFrame();
                activityRef.get().hideGameLoading();
                activityRef.get().showEndcardPage(true);
            }

            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().markEndcardTime();
                EventTracker.getInstance(activityRef.get()).trackCostTime("VideoStartCostTime_Suc", System.currentTimeMillis() - startTime, "" + this.posId);
            }

            PlacementConfig config = activityRef.get().buildReportInfo();

            // The load time is the wall-clock time since construction. If onStart arrives 1500 ms
            // after the bridge was built, 1500 is reported.
            AdSdkController.getInstance().reportImpression(placementId, this.posId, campaignId, appName,
                    "2", System.currentTimeMillis() - startTime,
                    isHttpUrl, false, pageIndex,
                    duration,
                    sessionId,
                    videoUrl,
                    DeviceInfo.isPingDone(),
                    DeviceInfo.getIp(), waitCostMs, "-1", "-1", "", offerBean, config);
        }
    }

    @JavascriptInterface
    public void onStop(String data) {

    }

    @Override
    @JavascriptInterface
    public void onError() {
        if (activityRef != null
                && activityRef.get() != null
                && activityRef.get().timeUp) {
            return;
        }

        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().showEndcard();
            activityRef.get().reportCloseEvent();
        }
    }

    /**
     * Progress arrives as floats and is truncated when stored and passed on, so 14.9 becomes 14.
     */
    @JavascriptInterface
    public void onProgress(float time, float duration) {
        if (activityRef == null || activityRef.get() == null || activityRef.get().timeUp) {
            return;
        }
        lastProgress = (int) time;

        if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
            // Only a duration above 1 counts, so events sent before the page knows the real length
            // (0 or 1) trigger neither tracking nor end handling.
            if(duration > 1) {
                activityRef.get().startProgressTracking((int) time, (int) duration);
            }
        }

        // With a duration of 30.0, the first event with time 30.0 fires onRewardedAdEnded. Later
        // events skip it because finishReported is already true.
        if (duration > 1 && time >= duration && !finishReported) {
            finishReported = true;
            AdSdkController.getInstance().onRewardedAdEnded(placementId);
        }

        // Playback reached the end: show the endcard or close the page depending on the play mode
        if (time >= duration && duration > 1) {
            if (activityRef != null && activityRef.get() != null && !completed && !activityRef.get().isFinishing()) {
                activityRef.get().setEndcardShown(true);
                activityRef.get().setCloseButtonVisible(false);
                if (playMode == 1) {
                    activityRef.get().showEndcardPage(false);
                } else {
                    activityRef.get().reportCompleted();
                    activityRef.get().reportEndcardClose();
                    activityRef.get().finish();
                }
            }
            // completed is set even when the activity was finishing and the branch was skipped, so
            // end handling never runs on a later event.
            completed = true;
        }

    }

    @Override
    @JavascriptInterface
    public void doCloseAction() {
    }

    @Override
    @JavascriptInterface
    public void doDownloadAction() {
        String result = "";
        // The click result is read only while the activity is not finishing. Otherwise an empty
        // string is sent.
        if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
            result = activityRef.get().getClickResult();
        }

        String defCost = "";
        PlacementConfig config = null;

        // A cleared reference returns null and fails instanceof, leaving defCost empty and config
        // null for the click report.
        if(activityRef.get() instanceof WebViewContainerActivity){
            defCost = (activityRef.get().getCurrentCost() + "");
            config = activityRef.get().buildReportInfo();
        }

        // completed tells the click report whether playback had already reached the end.
        AdSdkController.getInstance().handleOfferClick("",
                placementId, this.posId, campaignId, unitId, videoTag,
                duration,
                "2",
                result,
                "2", false, pageIndex, sessionId, videoUrl, completed, extraObj, extraStr, defCost, config, offerBean);
    }

    @Override
    @JavascriptInterface
    public void doEvent(String text) {
        if (!TextUtils.isEmpty(text)) {

        }
    }

    @Override
    @JavascriptInterface
    public void doLog(String text) {

    }


    @JavascriptInterface
    public void doCommonEventData(String event) {
        try {
            JSONObject jsonObject = new JSONObject(event);

            // session_id is added before the merge, so it replaces any session_id sent by the page
            // and any in the common parameters. All values are then sent as strings.
            if (!TextUtils.isEmpty(sessionId)) {
                jsonObject.put("session_id", sessionId);
            }

            JSONObject dataObj = CommonParams.getInstance().buildCommonJson();

            Iterator keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                dataObj.put(key, jsonObject.optString(key));
            }

            AdSdkController.getInstance().sendCommonEvent("common_event_data", 22, dataObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
