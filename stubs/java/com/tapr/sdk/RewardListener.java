// Stand-in for the TapResearch survey SDK's reward callback (not served by any registry).
package com.tapr.sdk;

public interface RewardListener {
    void onDidReceiveReward(TRReward reward);
}
