/*
 * Starts an objective redemption. startObjective stores the listener, tags the shared transaction,
 * and sends a "rewards" request through RedemptionBase, which calls onSuccess or onError here.
 * Completion runs through the inherited completeRedemption and the completeListener given at
 * construction.
 */
package com.syrira.syriraSDK.loyalty.redemption;

import com.syrira.syriraSDK.loyalty.model.RedemptionCompleteResultListener;
import com.syrira.syriraSDK.loyalty.model.RedemptionStartResultListener;
import com.syrira.syriraSDK.loyalty.model.transaction.LoyTransaction;
import com.syrira.syriraSDK.network.request.NetworkResponse;
import com.syrira.syriraSDK.network.request.SyriraApi;

public final class ObjectiveRedemption extends RedemptionBase implements RedemptionListener {

    /**
     * Assigned in startObjective and used by both callbacks, so a start call has to come first.
     */
    private RedemptionStartResultListener<LoyTransaction> startListener;

    public ObjectiveRedemption(RedemptionCompleteResultListener completeListener, SyriraApi api) {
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
        // A failed start commits the transaction with the error message and complete set to false.
        transaction.setError(error.getErrorMessage()).setComplete(false).commit();
    }

    @Override
    public final void onSuccess(LoyTransaction transaction) {
        startListener.success(transaction);
    }

    public final void startObjective(String redemptionPath, RedemptionStartResultListener<LoyTransaction> listener) {
        startListener = listener;

        // Only the type is set here, so the price is whatever the transaction already held.
        transaction.setType("LOY_OBJECTIVE");

        super.requestRedemption("rewards", redemptionPath, this);
    }
}
