package com.fennora.sdk.model;

import com.fennora.sdk.events.IgeClientInfo;
import com.fennora.sdk.offer.Offer;

/**
 * Mutable holder for one offer's fields. Setters store references exactly as given, with no
 * validation. This means clientInfo and sdkConfig stay shared with whoever passed them in. Strings
 * default to null, except networkId and adUnitId. Numbers default to 0 and installed defaults to
 * false.
 */
public class OfferInfo {

    private IgeClientInfo clientInfo;
    private int status;

    private int layout;

    private String offerId;
    private String title;
    private String description;
    private long timestamp;
    private String iconUrl;
    private String bannerUrl;
    private String previewUrl;
    private String packageName;
    private String deepLink;
    private String category;
    private String ageRating;
    private long startTime;
    private long endTime;
    private int points;
    private int rank;
    private boolean installed;
    private String currency;
    private long expireTime;
    private String country;
    private String language;
    private String region;
    private String campaignId;
    private String creativeUrl;
    private String videoUrl;
    private String ctaText;
    private String extraInfo;

    private String sessionData;

    private int width;

    private int height;

    private Offer sdkConfig;
    /**
     * Both ids default to the string "-1" rather than null until a setter stores something else.
     */
    private String networkId = "-1";
    private String adUnitId = "-1";
    private String leadContReason = "-1";
    private int leadContResult = -1;

    public String getNetworkId() {
        return networkId;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public String getSessionData() {
        return sessionData;
    }

    public void setSessionData(String sessionData) {
        this.sessionData = sessionData;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setSdkConfig(Offer sdkConfig) {
        this.sdkConfig = sdkConfig;
    }

    public IgeClientInfo getClientInfo() {
        return clientInfo;
    }

    public void setClientInfo(IgeClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getAgeRating() {
        return ageRating;
    }

    public void setAgeRating(String ageRating) {
        this.ageRating = ageRating;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getCreativeUrl() {
        return creativeUrl;
    }

    public void setCreativeUrl(String creativeUrl) {
        this.creativeUrl = creativeUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getCtaText() {
        return ctaText;
    }

    public void setCtaText(String ctaText) {
        this.ctaText = ctaText;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public int getStatus() {
        return status;
    }

    public void setPlacementId(String placementId) {
        this.title = placementId;
    }

    public void setUserId(String userId) {
        this.bannerUrl = userId;
    }

    public void setSessionId(String sessionId) {
        this.previewUrl = sessionId;
    }

    public void setOldSessionId(String oldSessionId) {
        this.sessionData = oldSessionId;
    }

    public void setVideoType(int videoType) {
        this.points = videoType;
    }

    public void setSourceType(int sourceType) {
        this.installed = sourceType == 1;
    }

    public void setPingDone(boolean pingDone) {
        this.rank = pingDone ? 1 : 0;
    }

    public void setDeviceIp(String deviceIp) {
        this.currency = deviceIp;
    }

    public void setElapsedTime(long elapsedTime) {
        this.expireTime = elapsedTime;
    }

    public void setDebugInfo(String debugInfo) {
        this.country = debugInfo;
    }

    public void setPingResults(String pingResults) {
        this.language = pingResults;
    }

    public void setLeadVideoFlag(String leadVideoFlag) {
        this.creativeUrl = leadVideoFlag;
    }

    public void setShowUuid(String showUuid) {
        this.region = showUuid;
    }

    public void setViewShown(String viewShown) {
        this.videoUrl = viewShown;
    }

    public void setLeadVideoRollFlag(String leadVideoRollFlag) {
        this.ctaText = leadVideoRollFlag;
    }

    public void setLeadVideoStartCost(String leadVideoStartCost) {
        this.extraInfo = leadVideoStartCost;
    }

    public void setExpData(String expData) {
        this.ageRating = expData;
    }

    public void setLeadVideoState(int leadVideoState) {
        this.layout = leadVideoState;
    }

    public void setPrefail(int prefail) {
        this.width = prefail;
    }

    public void setErrorCode(String errorCode) {
        this.networkId = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.adUnitId = errorMessage;
    }

    public void setAdType(String adType) {
        this.description = adType;
    }

    public void setAppId(String appId) {
        this.deepLink = appId;
    }

    /** "-1" (not set) and other text that is no number report as -1. */
    public void setLeadVideoEndFlag(String leadVideoEndFlag) {
        try {
            this.status = Integer.parseInt(leadVideoEndFlag);
        } catch (NumberFormatException e) {
            this.status = -1;
        }
    }

    public void setLeadContentFlag(String leadContentFlag) {
        this.leadContReason = leadContentFlag;
    }

    public void setLeadContentShown(int leadContentShown) {
        this.leadContResult = leadContentShown;
    }

    public String getLeadContReason() {
        return leadContReason;
    }

    public int getLeadContResult() {
        return leadContResult;
    }
}
