/*
 * A mutable record of one offer's downloaded resource and its optional lead video. It holds which
 * campaign, creative and placement the files belong to, the source URL, the local paths, the
 * download states, the sizes and the timestamps. Every member except stampCreate is plain get and
 * set with no checks.
 */
package com.fennora.sdk.model;

/**
 * The cache record of one offer's downloaded resource (tables resources and localReCoverVideo).
 * statusDownload: 0 verified, 1 transfer failed, 4 bad md5 or unzip failed.
 */
public class CacheResource {
    private String campaignid;
    private String creativeid;
    private String srcUrl;
    /**
     * Takes the codes in the class comment; 0 is also the int default, so a fresh record reads as
     * verified until this is set.
     */
    private int statusDownload;
    /**
     * The lead video's own download state, kept apart from statusDownload.
     */
    private int statusDownloadLeadVideo;
    /**
     * cachePath is where the main resource is kept; leadVideoPath holds the lead video.
     */
    private String cachePath;
    /**
     * Stamped in wall-clock ms when the object is constructed, and with no setter it always shows
     * when this object was made.
     */
    private long stampCreate = System.currentTimeMillis();
    private long stampUpdate;
    private String version;
    private int offerType;
    /**
     * Sizes are kept as text, so parse them before adding them up.
     */
    private String app_size;
    private String leadVideoPath;
    private String pid;
    private String ige_leadvideo_filesize;

    public String getCampaignid() {
        return campaignid;
    }

    public void setCampaignid(String campaignid) {
        this.campaignid = campaignid;
    }

    public String getCreativeid() {
        return creativeid;
    }

    public void setCreativeid(String creativeid) {
        this.creativeid = creativeid;
    }

    public String getSrcUrl() {
        return srcUrl;
    }

    public void setSrcUrl(String srcUrl) {
        this.srcUrl = srcUrl;
    }

    public int getStatusDownload() {
        return statusDownload;
    }

    public void setStatusDownload(int statusDownload) {
        this.statusDownload = statusDownload;
    }

    public int getStatusDownloadLeadVideo() {
        return statusDownloadLeadVideo;
    }

    public void setStatusDownloadLeadVideo(int statusDownloadLeadVideo) {
        this.statusDownloadLeadVideo = statusDownloadLeadVideo;
    }

    public String getCachePath() {
        return cachePath;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public long getStampCreate() {
        return stampCreate;
    }

    public void setStampUpdate(long stampUpdate) {
        this.stampUpdate = stampUpdate;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getOfferType() {
        return offerType;
    }

    public void setOfferType(int offerType) {
        this.offerType = offerType;
    }

    public String getApp_size() {
        return app_size;
    }

    public void setApp_size(String app_size) {
        this.app_size = app_size;
    }

    public String getLeadVideoPath() {
        return leadVideoPath;
    }

    public void setLeadVideoPath(String leadVideoPath) {
        this.leadVideoPath = leadVideoPath;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getIge_leadvideo_filesize() {
        return ige_leadvideo_filesize;
    }

    public void setIge_leadvideo_filesize(String ige_leadvideo_filesize) {
        this.ige_leadvideo_filesize = ige_leadvideo_filesize;
    }
}
