package com.syrira.syriraSDK.loyalty.model.quest;

import com.syrira.syriraSDK.loyalty.model.loyalty.Assets;
import com.syrira.syriraSDK.loyalty.model.spendpoints.Reward;

import java.io.Serializable;

/**
 * One step of a quest group; a group's reward can be claimed once every step is "claimed".
 */
public class Step implements Serializable {
    /**
     * The group's reward stays unclaimable until this reads "claimed" on every step.
     */
    private String status;
    /**
     * A spendpoints.Reward, not the loyalty Reward that the other Step class holds.
     */
    private Reward reward;
    private Assets assets;

    public String getStatus() {
        return status;
    }

    /**
     * What claiming the step gives; its id is the claim's key.
     */
    public Reward getReward() {
        return reward;
    }

    public Assets getAssets() {
        return assets;
    }

    @Override
    public String toString() {
        return "Step{" +
                "status='" + status + '\'' +
                ", reward=" + reward +
                ", assets=" + assets +
                '}';
    }
}
