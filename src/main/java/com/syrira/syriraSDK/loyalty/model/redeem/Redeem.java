/*
 * Pairs one Redemption with a list of Reward objects. It can be filled through the two-argument
 * constructor or by chaining the setters.
 */
package com.syrira.syriraSDK.loyalty.model.redeem;

import com.syrira.syriraSDK.utils.json.annotation.JsonKey;
import com.syrira.syriraSDK.loyalty.model.spendpoints.Reward;

import java.util.List;

public class Redeem {

    /**
     * The @JsonKey values name the mapped fields: "redemption" and "rewards".
     */
    @JsonKey("redemption")
    private Redemption redemption;
    /**
     * The Java field is rewardList while the mapped key is rewards, so renaming the field leaves
     * the key unchanged.
     */
    @JsonKey("rewards")
    private List<Reward> rewardList;

    public Redeem() {
    }

    public Redeem(Redemption redemption, List<Reward> rewardList) {
        this.redemption = redemption;
        this.rewardList = rewardList;
    }

    public Redemption getRedemption() {
        return redemption;
    }

    /**
     * Returns this so calls can be chained, for example new
     * Redeem().setRedemption(r).setRewardList(list).
     */
    public Redeem setRedemption(Redemption redemption) {
        this.redemption = redemption;
        return this;
    }

    public List<Reward> getRewardList() {
        return rewardList;
    }

    public Redeem setRewardList(List<Reward> rewardList) {
        this.rewardList = rewardList;
        return this;
    }
}
