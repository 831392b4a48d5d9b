package com.syrira.syriraSDK.loyalty.model.base;

import com.syrira.syriraSDK.loyalty.model.loyalty.Assets;

/**
 * A redemption dialog's content as the server sends it: the assets (detail view) and the amount
 * that replaces $$REWARD_AMOUNT$$ in the description.
 */
public class DialogModel {
    /**
     * This class has no setters; both fields come only from the server data.
     */
    private Assets assets;
    private long amount;

    public Assets getAssets() {
        return assets;
    }

    public long getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        return "DialogModel{" +
                "assets=" + assets +
                ", amount=" + amount +
                '}';
    }
}
