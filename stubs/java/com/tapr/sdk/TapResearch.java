// Stand-in for the TapResearch survey SDK (not served by any registry): the members this project calls; its one setting, whether TapResearch has surveys.
package com.tapr.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TapResearch {

    /** The stand-in's one setting: whether TapResearch has surveys for the user. */
    public static boolean hasSurvey = true;

    private static TapResearch instance;

    private RewardListener rewardListener;

    /** The SDK exists only once configured with the app's token. */
    public static void configure(String apiToken, Activity activity) {
        instance = new TapResearch();
    }

    public static TapResearch getInstance() {
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
    }

    public void setUniqueUserIdentifier(String userIdentifier) {
    }

    public void setRewardListener(RewardListener rewardListener) {
        this.rewardListener = rewardListener;
    }

    /** The placement comes back on the main thread, with or without surveys. */
    public void initPlacement(final String placementIdentifier, final PlacementListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPlacementReady(new TRPlacement(placementIdentifier, hasSurvey));
            }
        });
    }

    void reward(TRReward reward) {
        if (rewardListener != null) {
            rewardListener.onDidReceiveReward(reward);
        }
    }
}
