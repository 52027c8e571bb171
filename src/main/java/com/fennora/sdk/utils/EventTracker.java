/*
 * Turns each report call into a flat JSON event: send pairs up its arguments as key and value, and
 * queue merges them over the common report fields before handing the result to AdSdkController
 * with event id 20. The record methods instead keep one JSONObject per placement in wallSessions
 * under the object's lock, and flushSessions later swaps that map out and queues each entry as a
 * single event. One instance serves the process, and getInstance does not keep its context.
 */
package com.fennora.sdk.utils;

import android.content.Context;

import com.fennora.sdk.CommonParams;
import com.fennora.sdk.events.EventAnalyzeData;
import com.fennora.sdk.sen.AdSdkController;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracking events of the ad screens (costs, closes, interrupts, progress, clicks, availability
 * failures), each queued as one event for the data server. The ad wall's session figures are
 * gathered per placement and queued as one "appwall_session" event by flushSessions, unless the
 * session is cleared first.
 */
public class EventTracker {
    /**
     * Event type attached to every event this class queues.
     */
    public static final int EVENT_ID = 20;
    private static EventTracker instance;

    /**
     * Placement id to that placement's pending wall figures; guarded by this object's lock.
     */
    private final Map<String, JSONObject> wallSessions = new HashMap<String, JSONObject>();
    /**
     * Placement of the last record call, "" before any; recordShownCount files its count there
     * because it takes no placement.
     */
    private String lastWallPlacement = "";

    public static synchronized EventTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    public void trackCostTime(String name, long costMillis, String info) {
        send(name, "", "cost", costMillis, "info", info);
    }

    public void reportShow(String placementId, String uuid, String sessionId) {
        send("show", placementId, "uuid", uuid, "session_id", sessionId);
    }

    public void reportRewardClose(String placementId, String uuid, String offerId, String iveFlag, String amount,
                                  String sessionId, int videoType) {
        send("rewardclose", placementId, "uuid", uuid, "offer_id", offerId, "ive_flag", iveFlag, "amount", amount,
                "session_id", sessionId, "video_type", videoType);
    }

    public void reportClose(String placementId, String uuid, String offerId, String iveFlag, int videoType, String sessionId) {
        send("close", placementId, "uuid", uuid, "offer_id", offerId, "ive_flag", iveFlag, "video_type", videoType,
                "session_id", sessionId);
    }

    public void reportDisconnect(String placementId, String uuid, String offerId, String netType, String iveFlag,
                                 int videoType, String sessionId, long broadcastTime, int rewarded) {
        send("disconnect", placementId, "uuid", uuid, "offer_id", offerId, "net", netType, "ive_flag", iveFlag,
                "video_type", videoType, "session_id", sessionId, "broadcast_time", broadcastTime, "rewarded", rewarded);
    }

    public void reportInterrupt(String placementId, String uuid, String offerId, String iveFlag, String sessionId,
                                String type, long preloadTime, long time, int videoType, String netType) {
        send("interrupt", placementId, "uuid", uuid, "offer_id", offerId, "ive_flag", iveFlag, "session_id", sessionId,
                "type", type, "preload_time", preloadTime, "time", time, "video_type", videoType, "net", netType);
    }

    public void reportProgress(String placementId, String uuid, String offerId, String netType, String iveFlag,
                               int videoType, String sessionId, String node) {
        send("progress", placementId, "uuid", uuid, "offer_id", offerId, "net", netType, "ive_flag", iveFlag,
                "video_type", videoType, "session_id", sessionId, "node", node);
    }

    public void reportTipClose(String placementId, String offerId, String iveFlag, String creativeId, int videoType) {
        send("tipclose", placementId, "offer_id", offerId, "ive_flag", iveFlag, "creative_id", creativeId,
                "video_type", videoType);
    }

    public void trackAdClick(String placementId, String label, String offerId, int netCode, String clickType,
                             int videoType, String sessionId, String area) {
        send("adclick", placementId, "campaign_id", label, "offer_id", offerId, "net", netCode, "click_type", clickType,
                "video_type", videoType, "session_id", sessionId, "area", area);
    }

    public void trackClickResult(String placementId, String uuid, String sessionId, int fromType) {
        send("iconclick", placementId, "uuid", uuid, "session_id", sessionId, "flag", fromType);
    }

    public void trackPlayIconFailure(String placementId, String uuid, int reason) {
        send("playicon_fail", placementId, "uuid", uuid, "reason", reason);
    }

    public void trackAdWallFailure(String placementId, String uuid, int reason) {
        send("appwall_fail", placementId, "uuid", uuid, "reason", reason);
    }

    public void recordOfferClick(String itemKey, String offerId) {
        // Item clicks carry no placement, so they are queued under "".
        send("appwall_offerclick", "", "item", itemKey, "offer_id", offerId);
    }

    public void recordStayTime(String placementId, long stayMillis) {
        record(placementId, "stay_time", stayMillis);
    }

    public void recordShownCount(int count) {
        record(lastWallPlacement, "shown_count", count);
    }

    public void recordClickCount(String placementId, int count) {
        record(placementId, "click_count", count);
    }

    public void recordSlideTotal(String placementId, int count) {
        record(placementId, "slide_total", count);
    }

    public void recordFirstClick(String placementId, int count) {
        record(placementId, "first_click", count);
    }

    public void recordVisibleCount(String placementId, int count) {
        record(placementId, "visible_count", count);
    }

    /** Drops the placement's gathered wall figures. */
    public synchronized void clearSession(String placementId) {
        wallSessions.remove(placementId);
    }

    /** Queues the gathered wall figures, one event per placement. */
    public void flushSessions() {
        Map<String, JSONObject> sessions;
        synchronized (this) {
            sessions = new HashMap<String, JSONObject>(wallSessions);
            // Copied and cleared under the lock, then queued outside it, so figures recorded while
            // queueing start a fresh session instead of being sent twice; an empty map queues
            // nothing.
            wallSessions.clear();
        }
        for (Map.Entry<String, JSONObject> session : sessions.entrySet()) {
            queue("appwall_session", session.getKey(), session.getValue());
        }
    }

    private synchronized void record(String placementId, String key, long value) {
        lastWallPlacement = placementId;
        JSONObject session = wallSessions.get(placementId);
        // The first figure for a placement creates its session object.
        if (session == null) {
            session = new JSONObject();
            wallSessions.put(placementId, session);
        }
        try {
            // A repeated key replaces the earlier value: recordClickCount(p, 3) then (p, 5) leaves
            // click_count 5.
            session.put(key, value);
        } catch (JSONException e) {
            SenLogger.e("EventTracker", "record " + key, e);
        }
    }

    private void send(String name, String placementId, Object... keyValues) {
        JSONObject data = new JSONObject();
        try {
            // Arguments alternate key, value; a trailing key with no value is dropped, keys must
            // be Strings or the cast throws, and a null value leaves the key out.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                data.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            // A failed put is logged and the fields put so far are still queued.
            SenLogger.e("EventTracker", "event " + name, e);
        }
        queue(name, placementId, data);
    }

    private void queue(String name, String placementId, JSONObject data) {
        // Common fields go in first so placement_id and then the event's own fields override any
        // common field of the same name.
        JSONObject json = CommonParams.getInstance().buildCommonJson();
        try {
            json.put("placement_id", placementId);
            for (java.util.Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                json.put(key, data.get(key));
            }
        } catch (JSONException e) {
            SenLogger.e("EventTracker", "event " + name, e);
        }
        // The placement is passed to AdSdkController as well as inside the JSON.
        AdSdkController.getInstance().trackEvent(placementId, new EventAnalyzeData(name, EVENT_ID, json));
    }
}
