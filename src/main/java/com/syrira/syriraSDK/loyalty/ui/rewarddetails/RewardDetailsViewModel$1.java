package com.syrira.syriraSDK.loyalty.ui.rewarddetails;

import android.util.Pair;

import com.syrira.syriraSDK.api.ApiCallback;
import com.syrira.syriraSDK.loyalty.model.loyalty.DetailView;
import com.syrira.syriraSDK.loyalty.model.loyalty.DetailViewQueryModel;
import com.syrira.syriraSDK.network.request.NetworkResponse;
import com.syrira.syriraSDK.utils.json.JsonMapper;
import com.syrira.syriraSDK.utils.json.SdkException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies the detail-view query result to title, subtitle and background of the view model.
 */
final class RewardDetailsViewModel$1 implements ApiCallback {
    final RewardDetailsViewModel viewModel;

    RewardDetailsViewModel$1(RewardDetailsViewModel viewModelInstance) {
        this.viewModel = viewModelInstance;
    }

    @Override
    public final void onError(NetworkResponse errorNetworkResponse) {
        // Setting all three to null still counts as a delivery for combinedData, so the screen can
        // finish loading without detail assets.
        this.viewModel.title.setValue(null);
        this.viewModel.subtitle.setValue(null);
        this.viewModel.background.setValue(null);
    }

    @Override
    public final void onSuccess(Object postResult, NetworkResponse nw) {
        try {
            DetailViewQueryModel model = JsonMapper.fromJson(DetailViewQueryModel.class, new JSONObject(nw.response));
            if (model == null || model.getAssets() == null || model.getAssets().getDetailView() == null) {
                this.viewModel.title.setValue(null);
                this.viewModel.subtitle.setValue(null);
                this.viewModel.background.setValue(null);
                return;
            }
            DetailView detailView = model.getAssets().getDetailView();
            this.viewModel.title.setValue(detailView.getTitle());
            // The subtitle pairs the points text with the currently stored points, which success()
            // later replaces after a redemption.
            this.viewModel.subtitle.setValue(new Pair<>(this.viewModel.currentPoints, detailView.getSubTitle()));
            // A missing background or gradient gives a null style rather than skipping the
            // background update.
            if (detailView.getBackground() == null || detailView.getBackground().getGradient() == null) {
                this.viewModel.background.setValue(null);
            } else {
                this.viewModel.background.setValue(detailView.getBackground().getGradient().getStyle());
            }
        } catch (SdkException | JSONException e) {
            e.printStackTrace();
        }
    }
}
