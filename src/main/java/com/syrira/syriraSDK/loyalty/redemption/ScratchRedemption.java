/*
 * Starts a scratch redemption. startScratch stores the listener, sets the type and the caller's
 * price on the shared transaction, and sends a "rewards" request through RedemptionBase. The
 * result returns through onSuccess or onError here. Completion is handled by the inherited
 * completeRedemption and the completeListener from the constructor.
 */
package com.syrira.syriraSDK.loyalty.redemption;

import com.syrira.syriraSDK.loyalty.model.RedemptionCompleteResultListener;
import com.syrira.syriraSDK.loyalty.model.RedemptionStartResultListener;
import com.syrira.syriraSDK.loyalty.model.transaction.LoyTransaction;
import com.syrira.syriraSDK.network.request.NetworkResponse;
import com.syrira.syriraSDK.network.request.SyriraApi;

public final class ScratchRedemption extends RedemptionBase implements RedemptionListener {

    /**
     * Assigned in startScratch and read by both callbacks, so a start call must come first.
     */
    private RedemptionStartResultListener<LoyTransaction> startListener;

    public ScratchRedemption(RedemptionCompleteResultListener completeListener, SyriraApi api) {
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
        // On failure the transaction records the error, is marked not complete, and is committed.
        transaction.setError(error.getErrorMessage()).setComplete(false).commit();
    }

    @Override
    public final void onSuccess(LoyTransaction transaction) {
        startListener.success(transaction);
    }

    public final void startScratch(String redemptionPath, String price, RedemptionStartResultListener<LoyTransaction> listener) {
        startListener = listener;
        transaction.setType("LOY_SCRATCH");
        // The price is stored before the request so it is already on the transaction the listener
        // receives.
        transaction.setPrice(price);
        super.requestRedemption("rewards", redemptionPath, this);
    }
}
