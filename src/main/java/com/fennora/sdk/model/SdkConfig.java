/*
 * Holds the SDK settings as a plain mutable object: the video settings are fixed when it is built,
 * and every other value is written through its own setter and read back, where a getter exists,
 * under a name that often differs from the field's. Setters store values as given, with no range,
 * format or null checks. Unset numbers therefore read as 0, booleans as false, and strings and
 * lists as null, except the four cutscene colours. isShowPlusSign is the only getter that derives
 * its result instead of returning a field as it stands.
 */
package com.fennora.sdk.model;

import com.fennora.sdk.sen.video.VideoConfig;

import java.util.ArrayList;

/**
 * The SDK settings parsed from the server config (see config.SdkConfig for the JSON keys and
 * defaults).
 */
public class SdkConfig {
    /**
     * The only final field, assigned once in the constructor and never replaced, so a new instance
     * is needed to change the video settings.
     */
    private final VideoConfig videoConfig;
    /**
     * The one long field, read back through getLastShowTime.
     */
    private long playIconTime;
    private String imageExpiryTime;
    /**
     * Read only through isShowPlusSign, which tests it for exactly 1.
     */
    private int adf;
    private int configPred;
    private int cacheSize;
    private int threshold;
    private double offerPred;
    private int impFreq;
    /**
     * A float, returned unchanged by getOfferCappingHours.
     */
    private float impUnit;
    private boolean initSwitch;
    private String tgaKey;
    private int spsReportCount;
    private String interruptVideoShow;
    private String adUrl;
    private String crashUrl;
    private String tSwitchType;
    private boolean display;
    private boolean reportDataSwitch;
    private int endCloseTime;
    private String materialUrl;
    private String templateUrl;
    private String dataUrl;
    /**
     * Returned as is by getCacheExpireSeconds.
     */
    private int adInvalidTime;
    private String privacyText;
    private String ana;
    private int timeoutLen;
    /**
     * Returned as is by getIntervalSeconds.
     */
    private int mTime;
    private int closeSwitch;
    private int disableAvailableEvent;
    private String mttiToken;
    private String mttiUrl;
    private String ctitUrl;
    private boolean mttiCtitOpen;
    /**
     * Kept as a string and returned unparsed by getVideoCacheSize; any numeric reading is left to
     * the caller.
     */
    private String storeReward;
    private int storePlayIcon;
    private int storePlayBanner;
    /**
     * Returned unparsed by getCacheRatio.
     */
    private String controlLimit;
    /**
     * Returned unparsed by getLeadVideoCacheSize.
     */
    private String headVideo;
    private int abNum;
    private int abReqt;
    private int abAgeTime;
    private boolean abSwitch;
    private int abUrlEncapsulateType;
    private String abAdUrl;
    private int reCloseDelayTime;
    private int reClickDelayTime;
    private int reMinimum;
    private int playIconIntervalTime;
    private int playBannerIntervalTime;
    private int appwallIntervalTime;
    private int rewardIntervalTime;
    private int interstitialIntervalTime;
    private int retryRequest;
    private Comment comment;
    private String plText;
    private int cutscenesType;
    /** The cutscene colours; a config without a "cutscenes" block keeps these defaults. */
    private String backColorValue = "#FFCD00";
    private String loadColorValue = "#FA0460";
    private String loadTextColorValue = "#FFFFFF";
    private String loadBorderColorValue = "#FFFFFF";
    /**
     * Returned by getProgressNodes as the same list object the setter received.
     */
    private ArrayList<Double> cNodes;
    private ArrayList<String> pingAddresses;
    private int pingCount;
    private int pingInterval;
    private String sdkResVer;
    private int pingTimeout;
    private int pingResultTimeout;
    /**
     * Returned as is by getSwitchFlag.
     */
    private int pSwitch;
    private int tCTime;
    private int isLT;

    /**
     * The argument is stored without a null check, so getVideoConfig returns null if null was
     * passed here.
     */
    public SdkConfig(VideoConfig videoConfig) {
        this.videoConfig = videoConfig;
    }

    public void setPlayIconTime(long playIconTime) {
        this.playIconTime = playIconTime;
    }

    public void setImageExpiryTime(String imageExpiryTime) {
        this.imageExpiryTime = imageExpiryTime;
    }

    public void setAdf(int adf) {
        this.adf = adf;
    }

    public void setConfigPred(int configPred) {
        this.configPred = configPred;
    }

    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void setOfferPred(double offerPred) {
        this.offerPred = offerPred;
    }

    public void setImpFreq(int impFreq) {
        this.impFreq = impFreq;
    }

    public void setImpUnit(float impUnit) {
        this.impUnit = impUnit;
    }

    public void setInitSwitch(boolean initSwitch) {
        this.initSwitch = initSwitch;
    }

    public void setTgaKey(String tgaKey) {
        this.tgaKey = tgaKey;
    }

    public void setSpsReportCount(int spsReportCount) {
        this.spsReportCount = spsReportCount;
    }

    public void setInterruptVideoShow(String interruptVideoShow) {
        this.interruptVideoShow = interruptVideoShow;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public void setCrashUrl(String crashUrl) {
        this.crashUrl = crashUrl;
    }

    public void setTSwitchType(String tSwitchType) {
        this.tSwitchType = tSwitchType;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public void setReportDataSwitch(boolean reportDataSwitch) {
        this.reportDataSwitch = reportDataSwitch;
    }

    public void setEndCloseTime(int endCloseTime) {
        this.endCloseTime = endCloseTime;
    }

    public void setMaterialUrl(String materialUrl) {
        this.materialUrl = materialUrl;
    }

    public void setTemplateUrl(String templateUrl) {
        this.templateUrl = templateUrl;
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public void setAdInvalidTime(int adInvalidTime) {
        this.adInvalidTime = adInvalidTime;
    }

    public void setPrivacyText(String privacyText) {
        this.privacyText = privacyText;
    }

    public void setAna(String ana) {
        this.ana = ana;
    }

    public void setTimeoutLen(int timeoutLen) {
        this.timeoutLen = timeoutLen;
    }

    public void setMTime(int mTime) {
        this.mTime = mTime;
    }

    public void setCloseSwitch(int closeSwitch) {
        this.closeSwitch = closeSwitch;
    }

    public void setDisableAvailableEvent(int disableAvailableEvent) {
        this.disableAvailableEvent = disableAvailableEvent;
    }

    public void setMttiToken(String mttiToken) {
        this.mttiToken = mttiToken;
    }

    public void setMttiUrl(String mttiUrl) {
        this.mttiUrl = mttiUrl;
    }

    public void setCtitUrl(String ctitUrl) {
        this.ctitUrl = ctitUrl;
    }

    public void setMttiCtitOpen(boolean mttiCtitOpen) {
        this.mttiCtitOpen = mttiCtitOpen;
    }

    public void setStoreReward(String storeReward) {
        this.storeReward = storeReward;
    }

    public void setStorePlayIcon(int storePlayIcon) {
        this.storePlayIcon = storePlayIcon;
    }

    public void setStorePlayBanner(int storePlayBanner) {
        this.storePlayBanner = storePlayBanner;
    }

    public void setControlLimit(String controlLimit) {
        this.controlLimit = controlLimit;
    }

    public void setHeadVideo(String headVideo) {
        this.headVideo = headVideo;
    }

    public void setAbNum(int abNum) {
        this.abNum = abNum;
    }

    public void setAbReqt(int abReqt) {
        this.abReqt = abReqt;
    }

    public void setAbAgeTime(int abAgeTime) {
        this.abAgeTime = abAgeTime;
    }

    public void setAbSwitch(boolean abSwitch) {
        this.abSwitch = abSwitch;
    }

    public void setAbUrlEncapsulateType(int abUrlEncapsulateType) {
        this.abUrlEncapsulateType = abUrlEncapsulateType;
    }

    public void setAbAdUrl(String abAdUrl) {
        this.abAdUrl = abAdUrl;
    }

    public void setReCloseDelayTime(int reCloseDelayTime) {
        this.reCloseDelayTime = reCloseDelayTime;
    }

    public void setReClickDelayTime(int reClickDelayTime) {
        this.reClickDelayTime = reClickDelayTime;
    }

    public void setReMinimum(int reMinimum) {
        this.reMinimum = reMinimum;
    }

    public void setPlayIconIntervalTime(int playIconIntervalTime) {
        this.playIconIntervalTime = playIconIntervalTime;
    }

    public void setPlayBannerIntervalTime(int playBannerIntervalTime) {
        this.playBannerIntervalTime = playBannerIntervalTime;
    }

    public void setAppwallIntervalTime(int appwallIntervalTime) {
        this.appwallIntervalTime = appwallIntervalTime;
    }

    public void setRewardIntervalTime(int rewardIntervalTime) {
        this.rewardIntervalTime = rewardIntervalTime;
    }

    public void setInterstitialIntervalTime(int interstitialIntervalTime) {
        this.interstitialIntervalTime = interstitialIntervalTime;
    }

    public void setRetryRequest(int retryRequest) {
        this.retryRequest = retryRequest;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public void setPlText(String plText) {
        this.plText = plText;
    }

    public void setCutscenesType(int cutscenesType) {
        this.cutscenesType = cutscenesType;
    }

    /**
     * Overwrites the "#FFCD00" default with whatever is passed, null included, with no format
     * check.
     */
    public void setBackColorValue(String backColorValue) {
        this.backColorValue = backColorValue;
    }

    /**
     * Overwrites the "#FA0460" default unchecked; a null argument makes getTransProgColor return
     * null.
     */
    public void setLoadColorValue(String loadColorValue) {
        this.loadColorValue = loadColorValue;
    }

    public void setLoadTextColorValue(String loadTextColorValue) {
        this.loadTextColorValue = loadTextColorValue;
    }

    public void setLoadBorderColorValue(String loadBorderColorValue) {
        this.loadBorderColorValue = loadBorderColorValue;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show through
     * getProgressNodes.
     */
    public void setCNodes(ArrayList<Double> cNodes) {
        this.cNodes = cNodes;
    }

    /**
     * Stores the list by reference, as setCNodes does, so getPingHosts returns this same object.
     */
    public void setPingAddresses(ArrayList<String> pingAddresses) {
        this.pingAddresses = pingAddresses;
    }

    public void setPingCount(int pingCount) {
        this.pingCount = pingCount;
    }

    public void setPingInterval(int pingInterval) {
        this.pingInterval = pingInterval;
    }

    public void setSdkResVer(String sdkResVer) {
        this.sdkResVer = sdkResVer;
    }

    public void setPingTimeout(int pingTimeout) {
        this.pingTimeout = pingTimeout;
    }

    public void setPingResultTimeout(int pingResultTimeout) {
        this.pingResultTimeout = pingResultTimeout;
    }

    public void setPSwitch(int pSwitch) {
        this.pSwitch = pSwitch;
    }

    public void setTCTime(int tCTime) {
        this.tCTime = tCTime;
    }

    public void setIsLT(int isLT) {
        this.isLT = isLT;
    }

    public boolean isDisplay() {
        return display;
    }

    public String getCrashUrl() {
        return crashUrl;
    }

    public String getMaterialUrl() {
        return materialUrl;
    }

    /**
     * Returns impUnit as stored, so a config that never set it gives 0.0f.
     */
    public float getOfferCappingHours() {
        return impUnit;
    }

    /**
     * Returns adInvalidTime, 0 until setAdInvalidTime is called.
     */
    public int getCacheExpireSeconds() {
        return adInvalidTime;
    }

    /**
     * Returns reMinimum.
     */
    public int getRecoverListMinSize() {
        return reMinimum;
    }

    public int getSwitchFlag() {
        return pSwitch;
    }

    /**
     * Returns playIconTime, 0 until setPlayIconTime is called.
     */
    public long getLastShowTime() {
        return playIconTime;
    }

    /**
     * Returns null if setPingAddresses was never called, so callers must check before iterating.
     */
    public ArrayList<String> getPingHosts() {
        return pingAddresses;
    }

    public int getPingCount() {
        return pingCount;
    }

    public int getPingTimeout() {
        return pingTimeout;
    }

    /**
     * Returns pingInterval.
     */
    public int getPingIntervalSeconds() {
        return pingInterval;
    }

    /**
     * Returns mTime.
     */
    public int getIntervalSeconds() {
        return mTime;
    }

    /**
     * Returns storeReward, a string, so callers parse it themselves.
     */
    public String getVideoCacheSize() {
        return storeReward;
    }

    /**
     * Returns headVideo.
     */
    public String getLeadVideoCacheSize() {
        return headVideo;
    }

    /**
     * Returns controlLimit.
     */
    public String getCacheRatio() {
        return controlLimit;
    }

    /**
     * Returns storePlayIcon.
     */
    public int getPlayIconCacheSize() {
        return storePlayIcon;
    }

    /**
     * Returns imageExpiryTime as a string, null if never set.
     */
    public String getCacheValidTime() {
        return imageExpiryTime;
    }

    /**
     * Returns abAgeTime.
     */
    public int getAbAdvertAgeTime() {
        return abAgeTime;
    }

    /**
     * Returns privacyText.
     */
    public String getPrivacyUrl() {
        return privacyText;
    }

    /**
     * Returns the cNodes list, or null if it was never set.
     */
    public ArrayList<Double> getProgressNodes() {
        return cNodes;
    }

    /**
     * Returns endCloseTime.
     */
    public int getEndCardCloseDelay() {
        return endCloseTime;
    }

    /**
     * Returns cutscenesType, 0 if never set.
     */
    public int getTransType() {
        return cutscenesType;
    }

    /**
     * Returns backColorValue: "#FFCD00" unless a setter replaced it.
     */
    public String getTransBgColor() {
        return backColorValue;
    }

    /**
     * Returns loadColorValue: "#FA0460" unless replaced.
     */
    public String getTransProgColor() {
        return loadColorValue;
    }

    /**
     * Returns loadTextColorValue: "#FFFFFF" unless replaced.
     */
    public String getLoadTextColor() {
        return loadTextColorValue;
    }

    /**
     * Returns loadBorderColorValue: "#FFFFFF" unless replaced.
     */
    public String getLoadFrameColor() {
        return loadBorderColorValue;
    }

    /**
     * Returns plText.
     */
    public String getDownloadButtonText() {
        return plText;
    }

    /**
     * Returns timeoutLen.
     */
    public int getIgeTimeout() {
        return timeoutLen;
    }

    /**
     * Returns reCloseDelayTime.
     */
    public int getCloseButtonDelay() {
        return reCloseDelayTime;
    }

    /**
     * Returns reClickDelayTime.
     */
    public int getRecoverListDelay() {
        return reClickDelayTime;
    }

    /**
     * Returns interruptVideoShow, which is a string, not a boolean.
     */
    public String getOnlineSwitch() {
        return interruptVideoShow;
    }

    /**
     * Returns closeSwitch, an int.
     */
    public int getCountdownStyle() {
        return closeSwitch;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    public String getTemplateUrl() {
        return templateUrl;
    }

    public String getMttiUrl() {
        return mttiUrl;
    }

    public String getCtitUrl() {
        return ctitUrl;
    }

    public boolean isReportDataSwitch() {
        return reportDataSwitch;
    }

    public String getMttiToken() {
        return mttiToken;
    }

    public boolean isMttiCtitOpen() {
        return mttiCtitOpen;
    }

    /**
     * Returns spsReportCount, 0 if never set.
     */
    public int getSpsReportCount() {
        return spsReportCount;
    }

    /**
     * Returns impFreq.
     */
    public int getImpFreq() {
        return impFreq;
    }

    /**
     * Compares adf with 1: adf 1 gives true, while the unset default 0, or any other value such as
     * 2, gives false.
     */
    public boolean isShowPlusSign() {
        return adf == 1;
    }

    /**
     * Returns the object given to the constructor.
     */
    public VideoConfig getVideoConfig() {
        return videoConfig;
    }
}
