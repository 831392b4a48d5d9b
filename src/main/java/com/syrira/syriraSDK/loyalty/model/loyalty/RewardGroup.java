package com.syrira.syriraSDK.loyalty.model.loyalty;

import java.io.Serializable;

/**
 * A reward group an offer points to, by id.
 */
public class RewardGroup implements Serializable {
    /**
     * Only the id is carried here.
     */
    private String id;

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "RewardGroup{" +
                "id='" + id + '\'' +
                '}';
    }
}
