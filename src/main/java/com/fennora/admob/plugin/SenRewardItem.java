/*
 * Holds the reward type and amount that SenRewardedForwarder passes to Google's mediation listener
 * when a rewarded ad pays out. Both values are fixed when the item is built.
 */
package com.fennora.admob.plugin;

import com.google.android.gms.ads.reward.RewardItem;

public class SenRewardItem implements RewardItem {

    private String rewardType;
    private int rewardAmount;

    public SenRewardItem(String rewardType, int rewardAmount) {
        this.rewardType = rewardType;
        this.rewardAmount = rewardAmount;
    }

    public String getType() {
        return rewardType;
    }

    public int getAmount() {
        return rewardAmount;
    }
}
