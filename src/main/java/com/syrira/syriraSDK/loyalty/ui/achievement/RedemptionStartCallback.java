/*
 * Handles the answer to starting a reward claim from TitleTabFragment. Failure turns claiming back
 * on and posts a "failed" event. Success posts "completed_points" only when the transaction's
 * redemption status is "complete". The reward-completion result arrives separately, through the
 * view model's own success and failure methods.
 */
package com.syrira.syriraSDK.loyalty.ui.achievement;

import android.util.Pair;

import com.syrira.syriraSDK.loyalty.model.RedemptionStartResultListener;
import com.syrira.syriraSDK.loyalty.model.transaction.LoyTransaction;
import com.syrira.syriraSDK.network.request.NetworkResponse;
import com.syrira.syriraSDK.utils.log.Logger2;

public final class RedemptionStartCallback implements RedemptionStartResultListener {

    final AchievementViewModel viewModel;

    public RedemptionStartCallback(AchievementViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void failure(NetworkResponse response) {
        // Logs only the status code before re-enabling clicks.
        Logger2.log("Failure : " + response.statusCode);
        viewModel.redeeming.setValue(false);
        viewModel.redemptionResult.setValue(new Pair<>("failed", response));
    }

    @Override
    public final void success(Object result) {
        // The result is cast to LoyTransaction. Any status other than "complete" posts no event
        // and leaves redeeming unchanged.
        if (((LoyTransaction) result).getRedeem().getRedemption().getStatus().equals("complete")) {
            viewModel.redemptionResult.setValue(new Pair<>("completed_points", null));
        }
    }
}
