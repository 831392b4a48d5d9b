/*
 * Parses the detail-view response requested by loadScratch. It reads assets.detailView into a
 * DetailView and posts it to the view model's detailView, one of the two sources combinedData
 * waits for. A failed request or unreadable JSON clears loading instead.
 */
package com.syrira.syriraSDK.loyalty.ui.scratch;

import com.syrira.syriraSDK.api.ApiCallback;
import com.syrira.syriraSDK.loyalty.model.detailviewmodel.DetailView;
import com.syrira.syriraSDK.utils.json.JsonMapper;
import com.syrira.syriraSDK.utils.json.SdkException;
import com.syrira.syriraSDK.network.request.NetworkResponse;

import org.json.JSONException;
import org.json.JSONObject;

final class DetailViewCallback implements ApiCallback {
    final ScratchViewModel viewModel;

    DetailViewCallback(ScratchViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void onSuccess(Object tag, NetworkResponse result) {
        try {
            // The payload sits under "assets" then "detailView"; if either key is missing,
            // getJSONObject throws JSONException and the catch path runs.
            JSONObject jsonResult = new JSONObject(result.response).getJSONObject("assets");
            DetailView detailView = JsonMapper.fromJson(DetailView.class, jsonResult.getJSONObject("detailView"));
            viewModel.detailView.setValue(detailView);
        } catch (SdkException | JSONException e) {
            // A parse error clears loading as a failed request does; combinedData never publishes.
            e.printStackTrace();
            viewModel.loading.setValue(false);
        }
    }

    @Override
    public final void onError(NetworkResponse result) {
        viewModel.loading.setValue(false);
    }
}
