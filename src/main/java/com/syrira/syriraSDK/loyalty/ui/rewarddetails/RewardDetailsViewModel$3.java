package com.syrira.syriraSDK.loyalty.ui.rewarddetails;

import com.syrira.syriraSDK.api.JSONEventListener;

import org.json.JSONObject;

/**
 * Forwards balance JSON to balanceData; errors leave it unchanged.
 */
final class RewardDetailsViewModel$3 implements JSONEventListener {

    final RewardDetailsViewModel viewModel;

    RewardDetailsViewModel$3(RewardDetailsViewModel viewModelInstance) {
        this.viewModel = viewModelInstance;
    }

    @Override
    public final void onSuccess(JSONObject json) {
        this.viewModel.balanceData.setValue(json);
    }

    @Override
    public final void onError() {
    }
}
