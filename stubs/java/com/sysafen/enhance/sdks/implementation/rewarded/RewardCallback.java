// Stand-in for the app's rewarded ad callback that the Enhance host passes to the adapters.
package com.sysafen.enhance.sdks.implementation.rewarded;

public interface RewardCallback {
    void onRewardGranted(int rewardValue, RewardType rewardType);
}
