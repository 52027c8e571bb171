/*
 * Holds one placement's settings as read from the SDK config. The constructor fixes the id, type,
 * switch, wall and capping values, which have getters only. The play-icon and wall-animation
 * values stay at their field defaults until a setter changes them. CappingManager reads
 * getSettings() and getPlacementId() to store capping keys under this placement's id, and
 * isAvailable() combines enabled, id and switchType into one on/off answer.
 */
package com.fennora.sdk.model;

import android.text.TextUtils;
import android.util.Log;

/**
 * Configuration for one ad placement (one entry of the config's pids), with its play-icon settings
 * when it is a play-icon placement. The constructor overwrites the field defaults, so switchType
 * can end up null and wallCloseTime need not be 3.
 */
public class AdPlacement {
    private String placementId = null;
    private CappingSettings settings = null;
    private String pidType = null;
    private String switchType = "";
    private boolean enabled = false;
    private boolean showReward = false;
    /**
     * Has no initializer, so it is 0 until setWallAnimationType is called.
     */
    private int wallAnimationType;
    private String wallType = null;
    private int closeDelayTime = 0;
    private int wallCloseTime = 3;
    /**
     * The constructor does not touch the play-icon fields, so they start as empty strings, "{}"
     * and 0 and change only through their setters.
     */
    private String playIconH5 = "";
    private String playIconMd5 = "";
    private String playIconVersion = "";
    private String playIconJson = "{}";
    private int playIconAnimation = 0;
    private int playIconStyleType = 0;

    /**
     * Stores every argument as given, without checks. If settings is null,
     * CappingManager.saveCappingSettings writes nothing for this placement.
     */
    public AdPlacement(String placementId, String pidType, String
            switchType, boolean enabled, boolean showReward, String wallType, int closeDelayTime, int wallCloseTime, CappingSettings settings) {
        this.placementId = placementId;
        this.pidType = pidType;
        this.switchType = switchType;
        this.enabled = enabled;
        this.showReward = showReward;
        this.wallType = wallType;
        this.closeDelayTime = closeDelayTime;
        this.wallCloseTime = wallCloseTime;
        this.settings = settings;
    }

    public int getPlayIconStyleType() {
        return playIconStyleType;
    }

    public void setPlayIconStyleType(int playIconStyleType) {
        this.playIconStyleType = playIconStyleType;
    }

    public int getWallAnimationType() {
        return wallAnimationType;
    }

    public void setWallAnimationType(int wallAnimationType) {
        this.wallAnimationType = wallAnimationType;
    }

    public int getCloseDelayTime() {
        return closeDelayTime;
    }

    public int getWallCloseTime() {
        return wallCloseTime;
    }

    public int getPlayIconAnimation() {
        return playIconAnimation;
    }

    public void setPlayIconAnimation(int playIconAnimation) {
        this.playIconAnimation = playIconAnimation;
    }

    public String getPlayIconH5() {
        return playIconH5;
    }

    public void setPlayIconH5(String playIconH5) {
        this.playIconH5 = playIconH5;
    }

    public String getPlayIconMd5() {
        return playIconMd5;
    }

    public void setPlayIconMd5(String playIconMd5) {
        this.playIconMd5 = playIconMd5;
    }

    public String getPlayIconVersion() {
        return playIconVersion;
    }

    public void setPlayIconVersion(String playIconVersion) {
        this.playIconVersion = playIconVersion;
    }

    public String getPlayIconJson() {
        return playIconJson;
    }

    public void setPlayIconJson(String playIconJson) {
        this.playIconJson = playIconJson;
    }

    public String getSwitchType() {
        return switchType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getPidType() {
        return pidType;
    }

    @Override
    public String toString() {
        // Shows only the id, so two placements with the same id print alike.
        return ("placement id: " + placementId);
    }

    public CappingSettings getSettings() {
        return settings;
    }

    public String getWallType() {
        return wallType;
    }

    /**
     * True only when the placement is enabled, has a non-empty id and its switchType is exactly
     * "1". A null id or switchType gives false rather than throwing. The result is logged on every
     * call.
     */
    public boolean isAvailable() {
        // TextUtils.equals compares the strings exactly. With enabled true, id "p1" and switchType
        // "1" the result is true, while switchType "01" or " 1" gives false, as does an id of "".
        boolean mediationEnabled = isEnabled() && !TextUtils.isEmpty(placementId) && TextUtils.equals(getSwitchType(), "1");
        Log.i("tago", "iv_" + mediationEnabled);
        return mediationEnabled;
    }
}
