/*
 * A plain row holder for size-based cache eviction. The id, offer type and placement locate the
 * row, the two paths name the files and the two sizes are kept as text.
 */
package com.fennora.sdk.model;

/**
 * One resource row as read back for size-based cache eviction.
 */
public class ResourceCacheBean {
    private int id;
    private int offerType;
    /**
     * pid with creativeId ties the row to one placement's creative.
     */
    private String pid;
    private String creativeId;
    private String cachePath;
    /**
     * Sizes are strings; parse them before adding, since "12" + "3" concatenates to "123".
     */
    private String appSize;
    private String leadVideoPath;
    private String leadVideoSize;
    private String updateTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOfferType() {
        return offerType;
    }

    public void setOfferType(int offerType) {
        this.offerType = offerType;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public String getCachePath() {
        return cachePath;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public String getAppSize() {
        return appSize;
    }

    public void setAppSize(String appSize) {
        this.appSize = appSize;
    }

    public String getLeadVideoPath() {
        return leadVideoPath;
    }

    public void setLeadVideoPath(String leadVideoPath) {
        this.leadVideoPath = leadVideoPath;
    }

    public String getLeadVideoSize() {
        return leadVideoSize;
    }

    public void setLeadVideoSize(String leadVideoSize) {
        this.leadVideoSize = leadVideoSize;
    }

    /**
     * updateTime can be set but has no getter in this class.
     */
    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
