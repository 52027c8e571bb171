/*
 * A mutable collector that an ad screen fills as it runs and then hands to AdSdkController with a
 * report; putInto copies it into that report's JSON under the server's key names. Every field
 * starts null and putOpt skips null values, so a field that was never set leaves its key out
 * instead of sending null or 0. The int setters box into Integer fields for the same reason, since
 * a primitive would always be sent.
 */
package com.fennora.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The state of an ad screen that goes with its reports (play time, reward state, recover list,
 * lead video and content). Only the values a screen set are reported.
 */
public class PlacementConfig {
    /**
     * Times and counts here are strings and go out as JSON strings, not numbers.
     */
    private String playTime;
    private String playState;
    private String leadVideoRollFlag;
    private String leadVideoFlag;
    private String leadVideoEndFlag;
    private String rewardState;
    private String scenes;
    private String recoverViewCount;
    private String recoverSlideCount;
    private String recoverListState;
    /**
     * Integer rather than int, so an unset count stays null and is left out; a set 0 is still
     * sent.
     */
    private Integer failCount;
    private Integer showLeadContent;
    private Integer leadContentShown;
    private String leadContentFlag;
    private String sourceType;
    private String networkType;
    private String clickResult;
    private String startTime;
    private String endTime;
    private String showTime;
    private String closeTime;
    private Integer endcardFlag;

    public void setPlayTime(String playTime) {
        this.playTime = playTime;
    }

    public void setPlayState(String playState) {
        this.playState = playState;
    }

    public void setLeadVideoRollFlag(String leadVideoRollFlag) {
        this.leadVideoRollFlag = leadVideoRollFlag;
    }

    public void setLeadVideoFlag(String leadVideoFlag) {
        this.leadVideoFlag = leadVideoFlag;
    }

    public void setLeadVideoEndFlag(String leadVideoEndFlag) {
        this.leadVideoEndFlag = leadVideoEndFlag;
    }

    public void setRewardState(String rewardState) {
        this.rewardState = rewardState;
    }

    public void setScenes(String scenes) {
        this.scenes = scenes;
    }

    public void setRecoverViewCount(String recoverViewCount) {
        this.recoverViewCount = recoverViewCount;
    }

    public void setRecoverSlideCount(String recoverSlideCount) {
        this.recoverSlideCount = recoverSlideCount;
    }

    public void setRecoverListState(String recoverListState) {
        this.recoverListState = recoverListState;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    public void setShowLeadContent(int showLeadContent) {
        this.showLeadContent = showLeadContent;
    }

    public void setLeadContentShown(int leadContentShown) {
        this.leadContentShown = leadContentShown;
    }

    public void setLeadContentFlag(String leadContentFlag) {
        this.leadContentFlag = leadContentFlag;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setClickResult(String clickResult) {
        this.clickResult = clickResult;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public void setCloseTime(String closeTime) {
        this.closeTime = closeTime;
    }

    public void setEndcardFlag(int endcardFlag) {
        this.endcardFlag = endcardFlag;
    }

    /**
     * Adds the values that were set to the report JSON.
     */
    public void putInto(JSONObject json) throws JSONException {
        // putOpt replaces a key already in json, so these values win over a key of the same name
        // the caller put earlier; for example, in AdSdkController.reportDialogClose the caller's
        // "start_time" is overwritten when startTime was set here.
        json.putOpt("play_time", playTime);
        json.putOpt("play_state", playState);
        json.putOpt("leadvideo_roll_flag", leadVideoRollFlag);
        json.putOpt("leadvideo_flag", leadVideoFlag);
        json.putOpt("leadvideo_end_flag", leadVideoEndFlag);
        json.putOpt("reward_state", rewardState);
        json.putOpt("scenes", scenes);
        json.putOpt("recover_view_count", recoverViewCount);
        json.putOpt("recover_slide_count", recoverSlideCount);
        json.putOpt("recover_list_state", recoverListState);
        // failCount goes out as "ige_prefail", unlike most fields, whose keys follow their names.
        json.putOpt("ige_prefail", failCount);
        // The two lead-content ints go out as JSON numbers, while the flag fields go out as text.
        json.putOpt("show_lead_content", showLeadContent);
        json.putOpt("lead_content_shown", leadContentShown);
        json.putOpt("lead_content_flag", leadContentFlag);
        // sourceType goes out under "is_ol".
        json.putOpt("is_ol", sourceType);
        json.putOpt("network_type", networkType);
        json.putOpt("click_result", clickResult);
        json.putOpt("start_time", startTime);
        json.putOpt("end_time", endTime);
        json.putOpt("show_time", showTime);
        json.putOpt("close_time", closeTime);
        // Any new field must be added to this list too, or it is never reported.
        json.putOpt("endcard_flag", endcardFlag);
    }
}
