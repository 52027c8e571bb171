package com.mopub.common;

/**
 * Stand-in for the MoPub SDK's reward (the MoPub SDK, an ad service, is not rebuilt): what a
 * rewarded custom event tells the host the user earned.
 */
public class MoPubReward {
    /**
     * Unlike MoPub's class, this one exposes no getLabel or getAmount.
     */
    private final String label;
    private final int amount;

    private MoPubReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }

    public static MoPubReward success(String label, int amount) {
        return new MoPubReward(label, amount);
    }

    @Override
    public String toString() {
        return amount + " " + label;
    }
}
