package com.syrira.syriraSDK.loyalty.ui.scratch;

import com.syrira.syriraSDK.api.ResponseCallback;
import com.syrira.syriraSDK.loyalty.model.scratch.Scratch;
import com.syrira.syriraSDK.network.http.core.ApiResponse;
import com.syrira.syriraSDK.utils.json.JsonMapper;
import com.syrira.syriraSDK.utils.json.JsonMappingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the whole response body as a Scratch and feeds it to the view model's scratch source.
 */
final class ScratchCallback implements ResponseCallback {
    final ScratchViewModel viewModel;

    ScratchCallback(ScratchViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void onSuccess(Object __, ApiResponse result) {
        try {
            JSONObject jsonResult = new JSONObject(result.body);
            Scratch scratchView = JsonMapper.fromJson(Scratch.class, jsonResult);
            viewModel.scratch.setValue(scratchView);
        } catch (JsonMappingException | JSONException e) {
            // A parse error only logs, leaving loading set and combinedData waiting for this
            // source.
            e.printStackTrace();
        }
    }

    @Override
    public final void onFailure(ApiResponse result) {
        // Clears loading on request failure; the scratch source stays empty.
        viewModel.loading.setValue(false);
    }
}
