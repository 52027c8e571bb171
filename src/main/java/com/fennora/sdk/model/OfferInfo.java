/*
 * Collects the values of one error report as a mutable bean. Callers fill it through setters in
 * any order, and a later call to the same setter replaces the earlier value. Readers then take the
 * values back through getters. Most setters store their argument unchanged. Three convert it
 * instead: setSourceType keeps only an online flag, setPingDone turns a boolean into 1 or 0, and
 * setLeadVideoEndFlag parses text into an int. Two more setters write fields whose getters use
 * different names.
 */
package com.fennora.sdk.model;

import com.fennora.sdk.events.IgeClientInfo;
import com.fennora.sdk.offer.Offer;

/**
 * The fields of one error report about an offer's show, which ErrorData sends. Setters store
 * references exactly as given, with no validation. This means clientInfo and offer stay shared
 * with whoever passed them in. Strings default to null, except errorCode and errorMessage. Numbers
 * default to 0 and online defaults to false.
 */
public class OfferInfo {

    private IgeClientInfo clientInfo;
    /**
     * Held as a number although its setter takes text. It stays 0 until setLeadVideoEndFlag runs,
     * and a failed parse there gives -1, so a reading of 0 means the setter was never called or
     * was given "0".
     */
    private int leadVideoEndFlag;

    private int leadVideoState;

    private String offerId;
    private String placementId;
    private String adType;
    private long timestamp;
    private String reason;
    private String userId;
    private String sessionId;
    private String packageName;
    private String appId;
    private String igeData;
    private String expData;
    private long startTime;
    private long endTime;
    private int videoType;
    /**
     * Only ever 1 or 0, written by setPingDone from a boolean. getPingDone therefore returns an
     * int, and 0 is both the default and the value for false.
     */
    private int pingDone;
    /**
     * Written only by setSourceType, which keeps whether the source type equals 1.
     */
    private boolean online;
    private String deviceIp;
    /**
     * Set directly by its own setter and not computed from startTime and endTime here. For
     * example, start 1000 and end 4000 do not make this 3000 unless the caller sets it so.
     */
    private long elapsedTime;
    private String websdkVersion;
    private String pingResults;
    private String showUuid;
    private String campaignId;
    private String leadVideoFlag;
    private String jsPreloaded;
    private String leadVideoRollFlag;
    private String leadVideoStartCost;

    private String oldSessionId;

    private int prefail;

    private int preloadStatus;

    private Offer offer;
    /**
     * Both default to the string "-1" rather than null until a setter stores something else.
     */
    private String errorCode = "-1";
    private String errorMessage = "-1";
    /**
     * Filled by setLeadContentFlag and setLeadContentShown, whose names differ from these fields
     * and their getters. Both start at -1, one as text and one as a number, so -1 reads as unset
     * unless a caller passes -1 itself.
     */
    private String leadContReason = "-1";
    private int leadContResult = -1;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getLeadVideoState() {
        return leadVideoState;
    }

    public String getOldSessionId() {
        return oldSessionId;
    }

    public int getPrefail() {
        return prefail;
    }

    public int getPreloadStatus() {
        return preloadStatus;
    }

    public void setPreloadStatus(int preloadStatus) {
        this.preloadStatus = preloadStatus;
    }

    public void setOffer(Offer offer) {
        this.offer = offer;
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

    public String getPlacementId() {
        return placementId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getUserId() {
        return userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppId() {
        return appId;
    }

    public String getIgeData() {
        return igeData;
    }

    public void setIgeData(String igeData) {
        this.igeData = igeData;
    }

    public String getExpData() {
        return expData;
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

    public int getVideoType() {
        return videoType;
    }

    public int getPingDone() {
        return pingDone;
    }

    public boolean isOnline() {
        return online;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public String getWebsdkVersion() {
        return websdkVersion;
    }

    public String getPingResults() {
        return pingResults;
    }

    public String getShowUuid() {
        return showUuid;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getLeadVideoFlag() {
        return leadVideoFlag;
    }

    public String getJsPreloaded() {
        return jsPreloaded;
    }

    public String getLeadVideoRollFlag() {
        return leadVideoRollFlag;
    }

    public String getLeadVideoStartCost() {
        return leadVideoStartCost;
    }

    public int getLeadVideoEndFlag() {
        return leadVideoEndFlag;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setOldSessionId(String oldSessionId) {
        this.oldSessionId = oldSessionId;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    /**
     * The source type itself is not stored and cannot be read back. For example, 1 gives online
     * true, while 0, 2 or -1 all give false.
     */
    public void setSourceType(int sourceType) {
        this.online = sourceType == 1;
    }

    public void setPingDone(boolean pingDone) {
        this.pingDone = pingDone ? 1 : 0;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public void setWebsdkVersion(String websdkVersion) {
        this.websdkVersion = websdkVersion;
    }

    public void setPingResults(String pingResults) {
        this.pingResults = pingResults;
    }

    public void setLeadVideoFlag(String leadVideoFlag) {
        this.leadVideoFlag = leadVideoFlag;
    }

    public void setShowUuid(String showUuid) {
        this.showUuid = showUuid;
    }

    public void setJsPreloaded(String jsPreloaded) {
        this.jsPreloaded = jsPreloaded;
    }

    public void setLeadVideoRollFlag(String leadVideoRollFlag) {
        this.leadVideoRollFlag = leadVideoRollFlag;
    }

    public void setLeadVideoStartCost(String leadVideoStartCost) {
        this.leadVideoStartCost = leadVideoStartCost;
    }

    public void setExpData(String expData) {
        this.expData = expData;
    }

    public void setLeadVideoState(int leadVideoState) {
        this.leadVideoState = leadVideoState;
    }

    public void setPrefail(int prefail) {
        this.prefail = prefail;
    }

    /**
     * A null argument replaces the "-1" default with null, and nothing in this class restores the
     * default. The same holds for setErrorMessage.
     */
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /** "-1" (not set) and other text that is no number report as -1. */
    public void setLeadVideoEndFlag(String leadVideoEndFlag) {
        try {
            // Integer.parseInt does not trim, so " 5" gives -1 while "+5" gives 5. A null
            // argument, or a value past the int range such as "3000000000", also throws
            // NumberFormatException and so gives -1.
            this.leadVideoEndFlag = Integer.parseInt(leadVideoEndFlag);
        } catch (NumberFormatException e) {
            this.leadVideoEndFlag = -1;
        }
    }

    public void setLeadContentFlag(String leadContentFlag) {
        this.leadContReason = leadContentFlag;
    }

    public void setLeadContentShown(int leadContentShown) {
        // Stored as given with no range check, so any int, including -1, can be reported through
        // getLeadContResult.
        this.leadContResult = leadContentShown;
    }

    public String getLeadContReason() {
        return leadContReason;
    }

    public int getLeadContResult() {
        return leadContResult;
    }
}
