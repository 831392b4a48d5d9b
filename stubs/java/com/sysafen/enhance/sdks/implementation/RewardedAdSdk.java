// Stand-in for the Enhance host's rewarded ad adapter base: show entry points and the callbacks that reach the host and the app.
package com.sysafen.enhance.sdks.implementation;

import com.sysafen.enhance.sdks.implementation.rewarded.Placement;
import com.sysafen.enhance.sdks.implementation.rewarded.RewardCallback;
import com.sysafen.enhance.sdks.implementation.rewarded.RewardType;

public abstract class RewardedAdSdk extends CommonSdk {

    private RewardCallback rewardCallback;

    public abstract void showRewardedAd(RewardCallback rewardCallback, Placement placement);

    public abstract boolean isAvailable(Placement placement);

    protected void initCallbacks(RewardCallback rewardCallback, Placement placement) {
        this.rewardCallback = rewardCallback;
    }

    protected void onRewardedAdLoading() {
        reportToHost("rewarded loading");
    }

    protected void onRewardedAdReady(Placement placement) {
        reportToHost("rewarded ready");
    }

    protected void onRewardedAdUnavailable(Placement placement) {
        reportToHost("rewarded unavailable");
    }

    protected void onRewardedAdShowing(Placement placement) {
        reportToHost("rewarded showing");
    }

    protected void onRewardedAdClicked(Placement placement) {
        reportToHost("rewarded clicked");
    }

    protected void onRewardedAdFailedToShow(Placement placement) {
        reportToHost("rewarded failed to show");
    }

    protected void onRewardedAdCompleted() {
        reportToHost("rewarded completed");
    }

    protected void onRewardedAdGranted(int rewardValue, RewardType rewardType) {
        reportToHost("rewarded granted " + rewardValue + " " + rewardType);
        if (rewardCallback != null) {
            rewardCallback.onRewardGranted(rewardValue, rewardType);
        }
    }
}
