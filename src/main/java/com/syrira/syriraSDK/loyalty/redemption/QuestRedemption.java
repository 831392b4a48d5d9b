/*
 * Starts a quest redemption. startQuest stores the listener, tags the shared transaction with its
 * type, and asks RedemptionBase to start the redeemable under "rewards". The outcome comes back
 * through onSuccess or onError, and completion is left to the inherited completeRedemption.
 */
package com.syrira.syriraSDK.loyalty.redemption;

import com.syrira.syriraSDK.loyalty.model.RedemptionCompleteResultListener;
import com.syrira.syriraSDK.loyalty.model.RedemptionStartResultListener;
import com.syrira.syriraSDK.loyalty.model.transaction.LoyTransaction;
import com.syrira.syriraSDK.network.request.NetworkResponse;
import com.syrira.syriraSDK.network.request.SyriraApi;

public final class QuestRedemption extends RedemptionBase implements RedemptionListener {

    /**
     * Assigned by startQuest and read in both callbacks, so startQuest must run before any
     * callback.
     */
    private RedemptionStartResultListener<LoyTransaction> startListener;

    public QuestRedemption(RedemptionCompleteResultListener completeListener, SyriraApi api) {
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
        // On failure the error text is recorded, complete is set to false, and the transaction is
        // committed.
        transaction.setError(error.getErrorMessage()).setComplete(false).commit();
    }

    @Override
    public final void onSuccess(LoyTransaction transaction) {
        startListener.success(transaction);
    }

    public final void startQuest(String redemptionPath, RedemptionStartResultListener<LoyTransaction> listener) {
        startListener = listener;

        // No price is set for quests; only the type is written before the request.
        transaction.setType("LOY_QUEST");

        super.requestRedemption("rewards", redemptionPath, this);
    }
}
