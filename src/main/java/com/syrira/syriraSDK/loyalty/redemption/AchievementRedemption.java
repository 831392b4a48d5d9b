/*
 * Starts an achievement redemption. startAchievement stores the caller's listener, tags the shared
 * transaction with its type and the caller's price, and passes a "rewards" request to
 * RedemptionBase. RedemptionBase then calls onSuccess or onError here. Completion later goes
 * through the inherited completeRedemption, which reports to the completeListener given at
 * construction.
 */
package com.syrira.syriraSDK.loyalty.redemption;

import com.syrira.syriraSDK.loyalty.model.RedemptionCompleteResultListener;
import com.syrira.syriraSDK.loyalty.model.RedemptionStartResultListener;
import com.syrira.syriraSDK.loyalty.model.transaction.LoyTransaction;
import com.syrira.syriraSDK.network.request.NetworkResponse;
import com.syrira.syriraSDK.network.request.SyriraApi;

public final class AchievementRedemption extends RedemptionBase implements RedemptionListener {

    /**
     * Set by startAchievement and read by both callbacks, so startAchievement must run before
     * either callback fires.
     */
    private RedemptionStartResultListener<LoyTransaction> startListener;

    public AchievementRedemption(RedemptionCompleteResultListener completeListener, SyriraApi api) {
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
        // A failed start leaves the transaction holding the server message, marked not complete,
        // and committed.
        transaction.setError(error.getErrorMessage()).setComplete(false).commit();
    }

    @Override
    public final void onSuccess(LoyTransaction transaction) {
        startListener.success(transaction);
    }

    public final void startAchievement(String redemptionPath, String price, RedemptionStartResultListener<LoyTransaction> listener) {
        startListener = listener;

        // Type and price are written before the request, so the transaction already carries them
        // when RedemptionBase fills in the redeemable.
        transaction.setType("LOY_ACHIEVEMENT");
        transaction.setPrice(price);

        super.requestRedemption("rewards", redemptionPath, this);
    }


}
