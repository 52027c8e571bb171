/*
 * Bridges calls from the trial-play page to the WebviewActivity and the AdCallback it was given;
 * both may be replaced later through the setters, and the activity-dependent calls do nothing
 * while no activity is set. Connection events first record their state on the activity and only
 * then check the lead video, so a later replay finds the flags and info it needs. Methods marked
 * @JavascriptInterface are invoked by the WebView on its own bridge thread, not the main thread.
 */
package com.fennora.websdk;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.fennora.sdk.CommonParams;
import com.fennora.sdk.events.EventAnalyzeData;
import com.fennora.sdk.offer.Offer;
import com.fennora.sdk.sen.AdSdkController;
import com.fennora.sdk.sen.ImpressionDataBuilder;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.websdk.activity.WebviewActivity;
import com.fennora.websdk.callback.AdCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "ige" JavaScript interface of the trial-play page: senSDK calls these (their names are
 * handed to it in senSDK.init's apiMap), and the trial-play screen calls some of them itself.
 * While the lead video still plays, connect, fail and disconnect wait: the screen replays them
 * when the video ends.
 */
public class IgeJsInterface {
    private static final String TAG = "IgeJsInterface";
    private WebviewActivity activity;
    private AdCallback callback;
    /**
     * Makes the end card and play countdown start only on the first connect handled past the
     * lead-video check.
     */
    private boolean countDownStarted = false;

    public IgeJsInterface(WebviewActivity activity, AdCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void setActivity(WebviewActivity activity) {
        this.activity = activity;
    }

    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    private boolean leadVideoPlaying() {
        // Lead video flags 1 and 2 both hold events back until leadVideoFinished is set.
        return (activity.leadVideoFlag == 1 || activity.leadVideoFlag == 2) && !activity.leadVideoFinished;
    }

    @JavascriptInterface
    public void initCallback(String time) {
        if (activity != null) {
            activity.onInitCalled(time);
        }
    }

    @JavascriptInterface
    public void startCallback(String time) {
        if (activity != null) {
            activity.onStartCalled(time);
        }
    }

    /**
     * The game is connected: the loading screen goes, the end card page is loaded and the play
     * countdown starts once, and the impression is reported. data may be the page's JSON with errorMsg, userUrl and failDomain.
     */
    @JavascriptInterface
    public void onConnectSuccess(String data) {
        if (activity == null) {
            return;
        }
        // Flags, loading mask and no-ad timer are handled even during the lead video; only the end
        // card, countdown and impression wait.
        activity.connectSucceeded = true;
        activity.onConnected();
        activity.cancelNoAdTimer();
        activity.hideLoadingMask();
        if (leadVideoPlaying()) {
            return;
        }
        if (!countDownStarted) {
            countDownStarted = true;
            activity.showEndCard(true);
            // With leadVideoFlag 1 the countdown is not started here.
            if (activity.leadVideoFlag != 1) {
                activity.startPlayCountDown();
            }
        }
        // Blank or malformed data gives an empty object, so each optString below yields "".
        JSONObject info = parse(data);
        // Unlike the end card, the impression and show start are reported on every handled
        // connect.
        if (callback != null) {
            callback.onImpressionSuccess(System.currentTimeMillis(), activity.getClickDelay(), info.optString("errorMsg"),
                    info.optString("userUrl"), info.optString("failDomain"), activity.buildPlacementConfig());
            callback.onShowStart();
        }
    }

    @JavascriptInterface
    public void onConnectFail(String info) {
        if (activity == null) {
            return;
        }
        // State is stored before the lead-video check so the failure can be replayed after the
        // video.
        activity.connectFailed = true;
        activity.connectFailInfo = info;
        if (leadVideoPlaying()) {
            return;
        }
        // Order: the activity reports the error, the callback gets the impression failure, then
        // the trail ends.
        activity.onError(info);
        if (callback != null) {
            callback.onImpressionFail();
        }
        activity.onTrailEnd();
    }

    @JavascriptInterface
    public void disconnect(String info) {
        if (activity == null) {
            return;
        }
        activity.disconnected = true;
        activity.disconnectInfo = info;
        if (leadVideoPlaying()) {
            return;
        }
        activity.onDisconnect(info);
        // After the reward a disconnect only reports itself; onTrailEnded is called only before
        // it.
        if (!activity.isRewarded()) {
            activity.onTrailEnded();
        }
    }

    @JavascriptInterface
    public void progress(String progress) {
        if (activity != null) {
            // The progress value is ignored; any call marks the play ready.
            activity.onPlayReady();
        }
    }

    /** The play ended; the screen ends itself, so this only tells the callback. */
    @JavascriptInterface
    public void quit(String info) {
        // Works even without an activity; only the callback is told.
        if (callback != null) {
            callback.onShowEnd();
        }
    }

    /** The trial time is over: before the reward the play ends there, after it the end card shows. */
    @JavascriptInterface
    public void trailEnd(String info) {
        if (activity != null) {
            activity.setRewarded(true);
            activity.onTrailEnded();
            activity.endPlay(true);
        }
    }

    @JavascriptInterface
    public void doEvent(String json) {
        if (activity == null) {
            return;
        }
        Offer offer = activity.getOffer();
        // Common fields first, then the offer ids when an offer exists, the session, and the
        // page's payload nested under sps_data, an empty object when blank or malformed.
        JSONObject params = CommonParams.getInstance().buildCommonJson();
        try {
            if (offer != null) {
                params.put("campaign_id", offer.getCampaignid());
                params.put("offer_id", offer.getOfferid());
            }
            params.put("session_id", activity.sessionId);
            params.put("sps_data", parse(json));
        } catch (JSONException e) {
            SenLogger.e(TAG, "doEvent", e);
        }
        // Sent with event type 18, not through EventTracker's id 20.
        AdSdkController.getInstance().sendEvent(new EventAnalyzeData("sps_event_data", 18, params), true);
    }

    @JavascriptInterface
    public void doLog(String log) {
        // Page logs reach SenLogger only when the "ige_log" preference is 1; the fallback 0 keeps
        // them off.
        if (activity != null && ImpressionDataBuilder.getPrefInt(activity, "ige_log", 0) == 1) {
            SenLogger.d(TAG, log);
        }
    }

    @JavascriptInterface
    public void reportIgeData(String json) {
        if (activity != null) {
            // The page's JSON goes to the activity as is.
            activity.onPreloadInterrupt(json);
        }
    }

    @JavascriptInterface
    public void reportIgeExp(String data) {
        if (activity != null) {
            activity.setExpData(data);
        }
    }

    private static JSONObject parse(String json) {
        // Never returns null: empty, null or unparseable input yields an empty object.
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONObject(json);
            } catch (JSONException ignored) {
            }
        }
        return new JSONObject();
    }
}
