package com.syrira.syriraSDK.loyalty.ui.adapter;

/**
 * Told which reward group was tapped.
 */
public interface OnRewardClickListener {
    /**
     * RewardGroupAdapter passes a RewardGroup here, so implementers cast it back.
     */
    void onClick(Object rewardGroup);
}
