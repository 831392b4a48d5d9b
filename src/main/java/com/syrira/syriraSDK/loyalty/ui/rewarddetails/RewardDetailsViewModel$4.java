package com.syrira.syriraSDK.loyalty.ui.rewarddetails;

import android.util.Pair;

import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.engine.start.StartConfigCallback;
import com.syrira.syriraSDK.loyalty.model.RedemptionStartResultListener;
import com.syrira.syriraSDK.loyalty.model.transaction.LoyTransaction;
import com.syrira.syriraSDK.network.request.NetworkResponse;

/**
 * Handles the start of a points redemption and reports failures and completed redemptions through
 * redemptionResult.
 */
final class RewardDetailsViewModel$4 implements RedemptionStartResultListener {

    final RewardDetailsViewModel viewModel;

    RewardDetailsViewModel$4(RewardDetailsViewModel viewModelInstance) {
        this.viewModel = viewModelInstance;
    }

    @Override
    public final void failure(NetworkResponse errorNetworkResponse) {
        // Status 555 asks the host app for a start-config run through its callback, if one is
        // registered; the failure result is reported either way.
        if (errorNetworkResponse.statusCode == 555) {
            StartConfigCallback startConfigCallback = Syrira.getInstance().getStartConfigCallback();
            if (startConfigCallback != null) {
                startConfigCallback.onConfigExpired();
            }
        }
        this.viewModel.redemptionResult.setValue(new Pair<String, NetworkResponse>("failed", errorNetworkResponse));
    }

    @Override
    public final void success(Object postResult) {
        // Any status other than "complete" publishes nothing; missing redeem or redemption data
        // throws here.
        if (((LoyTransaction) postResult).getRedeem().getRedemption().getStatus().equals("complete")) {
            this.viewModel.redemptionResult.setValue(new Pair<String, NetworkResponse>("completed_points", null));
        }
    }
}
