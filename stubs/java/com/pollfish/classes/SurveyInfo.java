// Stand-in for the Pollfish survey SDK's survey info (not served by any registry): the survey's reward.
package com.pollfish.classes;

public class SurveyInfo {

    private final int rewardValue;

    public SurveyInfo(int rewardValue) {
        this.rewardValue = rewardValue;
    }

    public int getRewardValue() {
        return rewardValue;
    }
}
