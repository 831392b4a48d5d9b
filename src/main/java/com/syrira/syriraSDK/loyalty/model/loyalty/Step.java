/*
 * Holds one step of a group as its status string, the Reward it gives and its Assets; all three
 * are read-only and stay null when the data leaves them out.
 */
package com.syrira.syriraSDK.loyalty.model.loyalty;

import java.io.Serializable;

/**
 * One step of a group: its status, its reward and its looks.
 */
public class Step implements Serializable {
    private String status;
    private Reward reward;
    private Assets assets;

    public String getStatus() {
        return status;
    }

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
