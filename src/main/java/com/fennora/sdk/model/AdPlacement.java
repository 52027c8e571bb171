package com.fennora.sdk.model;

import android.text.TextUtils;
import android.util.Log;

/**
 * Configuration for one ad placement, plus mutable per-session counters and tags. The constructor
 * overwrites the field defaults, so type can end up null and retryCount need not be 3.
 */
public class AdPlacement {
    private String placementId = null;
    private CappingSettings settings = null;
    private String source = null;
    private String type = "";
    private boolean enabled = false;
    private boolean autoLoad = false;
    private int fillTime;
    private String extra = null;
    private int priority = 0;
    private int retryCount = 3;
    private String adTag = "";
    private String clickUrl = "";
    private String sessionId = "";
    /**
     * Starts as the text of an empty JSON object rather than null.
     */
    private String extraData = "{}";
    private int showCount = 0;
    private int loadCount = 0;

    public AdPlacement(String placementId, String source, String
            type, boolean enabled, boolean autoLoad, String extra, int priority, int retryCount, CappingSettings settings) {
        this.placementId = placementId;
        this.source = source;
        this.type = type;
        this.enabled = enabled;
        this.autoLoad = autoLoad;
        this.extra = extra;
        this.priority = priority;
        this.retryCount = retryCount;
        this.settings = settings;
    }

    public int getLoadCount() {
        return loadCount;
    }

    public void setLoadCount(int loadCount) {
        this.loadCount = loadCount;
    }

    public int getFillTime() {
        return fillTime;
    }

    public void setFillTime(int fillTime) {
        this.fillTime = fillTime;
    }

    public int getPriority() {
        return priority;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getShowCount() {
        return showCount;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public String getAdTag() {
        return adTag;
    }

    public void setAdTag(String adTag) {
        this.adTag = adTag;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getSource() {
        return source;
    }

    @Override
    public String toString() {
        return ("placement id: " + placementId);
    }

    public CappingSettings getSettings() {
        return settings;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * True only when the placement is enabled, has a non-empty id and its type is exactly "1". A
     * null id or type gives false rather than throwing. The result is logged on every call.
     */
    public boolean isAvailable() {
        boolean mediationEnabled = isEnabled() && !TextUtils.isEmpty(placementId) && TextUtils.equals(getType(), "1");
        Log.i("tago", "iv_" + mediationEnabled);
        return mediationEnabled;
    }
}
