package com.syrira.syriraSDK.loyalty.redemption;

import com.syrira.syriraSDK.loyalty.model.RedemptionCompleteResultListener;
import com.syrira.syriraSDK.loyalty.model.RedemptionStartResultListener;
import com.syrira.syriraSDK.loyalty.model.transaction.LoyTransaction;
import com.syrira.syriraSDK.network.request.NetworkResponse;
import com.syrira.syriraSDK.network.request.SyriraApi;

/**
 * Starts a reward redemption through RedemptionBase under "rewards". The price is taken from the
 * points in the server's response rather than from the caller. startReward stores the listener and
 * sets the type, and the base then calls onSuccess or onError. Completion uses the inherited
 * completeRedemption and the constructor's completeListener.
 */
public final class RewardRedemption extends RedemptionBase implements RedemptionListener {

    /**
     * Set by startReward and read in both callbacks, so startReward must be called first.
     */
    private RedemptionStartResultListener<LoyTransaction> startListener;

    public RewardRedemption(RedemptionCompleteResultListener completeListener, SyriraApi api) {
        this.completeListener = completeListener;
        this.api = api;
    }

    @Override
    public final void clearCompleteListener() {
        super.clearCompleteListener();
    }

    @Override
    public final void onError(NetworkResponse error) {
        startListener.failure(error);
        // Failure commits the transaction with the error message and complete set to false.
        transaction.setError(error.getErrorMessage()).setComplete(false).commit();
    }

    @Override
    public final void onSuccess(LoyTransaction transaction) {
        // Points from the redemption response become the price, for example 250 points is stored
        // as "250", before the listener receives the transaction.
        this.transaction.setPrice(String.valueOf(transaction.getRedeem().getRedemption().getPoints()));
        // The parameter is the base's own transaction field, so the listener sees the price set
        // just above.
        startListener.success(transaction);
    }

    public final void startReward(String redemptionPath, RedemptionStartResultListener<LoyTransaction> listener) {
        startListener = listener;

        transaction.setType("LOY_REWARD");

        super.requestRedemption("rewards", redemptionPath, this);
    }

}
