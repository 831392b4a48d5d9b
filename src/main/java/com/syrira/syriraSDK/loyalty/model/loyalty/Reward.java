package com.syrira.syriraSDK.loyalty.model.loyalty;

import com.syrira.syriraSDK.utils.json.annotation.JsonIgnore;
import com.syrira.syriraSDK.loyalty.model.spendpoints.Price;

import java.io.Serializable;
import java.util.List;

/**
 * A reward of a step, group or reward group: its state ("locked", "inactive", "active",
 * "unlocked", "claimed"), amount, price, progress and looks.
 */
public class Reward implements Serializable {
    private String id;
    /**
     * One of the states listed above, compared as a string.
     */
    private String status;
    private long amount;
    private int notifications;
    private Price price;
    private Assets assets;
    /**
     * One accumulator per progress bar the reward shows.
     */
    private List<Accumulator> accumulators;
    /**
     * Not part of the server data: true until the unlock animation has been shown once.
     */
    @JsonIgnore
    private boolean flagAnimation = true;

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public long getAmount() {
        return amount;
    }

    public int getNotifications() {
        return notifications;
    }

    public Price getPrice() {
        return price;
    }

    public Assets getAssets() {
        return assets;
    }

    public List<Accumulator> getAccumulators() {
        return accumulators;
    }

    public boolean isFlagAnimation() {
        return flagAnimation;
    }

    /**
     * Set to false once the unlock animation has played so that it is not shown again.
     */
    public void setFlagAnimation(boolean flagAnimation) {
        this.flagAnimation = flagAnimation;
    }

    @Override
    public String toString() {
        return "Reward{" +
                "id='" + id + '\'' +
                ", status='" + status + '\'' +
                ", amount=" + amount +
                ", notifications=" + notifications +
                ", price=" + price +
                ", assets=" + assets +
                ", accumulators=" + accumulators +
                '}';
    }
}
