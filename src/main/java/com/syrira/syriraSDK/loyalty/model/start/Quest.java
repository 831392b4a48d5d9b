package com.syrira.syriraSDK.loyalty.model.start;

import com.syrira.syriraSDK.loyalty.model.base.WPText;

/**
 * Looks of the quest views: the description text and the reward amount label.
 */
public class Quest {
    private WPText description;
    /**
     * Styles the label showing a quest's reward amount; both fields may be null when unset.
     */
    private WPText rewardAmount;

    public WPText getDescription() {
        return description;
    }

    public WPText getRewardAmount() {
        return rewardAmount;
    }

    @Override
    public String toString() {
        return "Quest{" +
                "description=" + description +
                ", rewardAmount=" + rewardAmount +
                '}';
    }
}
