// Stand-in for the TapResearch survey SDK's reward (not served by any registry): its placement and amount.
package com.tapr.sdk;

public class TRReward {

    private final String placementIdentifier;
    private final int rewardAmount;

    TRReward(String placementIdentifier, int rewardAmount) {
        this.placementIdentifier = placementIdentifier;
        this.rewardAmount = rewardAmount;
    }

    public String getPlacementIdentifier() {
        return placementIdentifier;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }
}
