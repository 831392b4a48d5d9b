/*
 * Pairs a redemption with the reward it redeems as a read-only holder: only getters exist, so both
 * fields stay null until filled from outside, and toString prints both nested objects.
 */
package com.syrira.syriraSDK.loyalty.model.redeemable;

import com.syrira.syriraSDK.loyalty.model.redeem.Redemption;
import com.syrira.syriraSDK.loyalty.model.spendpoints.Reward;

/**
 * Answer to a redemption start: the redemption and the reward it redeems.
 */
public class RedeemableModel {
    private Redemption redemption;
    private Reward reward;

    public Redemption getRedemption() {
        return redemption;
    }

    /**
     * LoyTransaction.getAmount reads the reward's amount through this getter.
     */
    public Reward getReward() {
        return reward;
    }

    @Override
    public String toString() {
        return "RedeemableModel{" +
                "redemption=" + redemption +
                ", reward=" + reward +
                '}';
    }
}
