package com.syrira.syriraSDK.loyalty.model.scratch;

import com.syrira.syriraSDK.loyalty.model.achievement.Item;

/**
 * A scratch card's outcome: its status ("win", "pending", or a losing one) and the reward won,
 * null when there is none.
 */
public class Scratch {
    private String status;
    private Item reward;

    public String getStatus() {
        return status;
    }

    /**
     * May return null when nothing was won, so callers must check it before use.
     */
    public Item getReward() {
        return reward;
    }

    @Override
    public String toString() {
        return "Scratch{" +
                "status='" + status + '\'' +
                ", reward=" + reward +
                '}';
    }
}
