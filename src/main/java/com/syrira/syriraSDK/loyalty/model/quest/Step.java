package com.syrira.syriraSDK.loyalty.model.quest;

import java.io.Serializable;

/**
 * One step of a quest group; a group's reward can be claimed once every step is "claimed".
 */
public class Step implements Serializable {
    private String status;

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "Step{" +
                "status='" + status + '\'' +
                '}';
    }
}
