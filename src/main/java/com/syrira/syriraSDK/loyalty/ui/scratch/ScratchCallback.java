/*
 * Parses the scratch-card response requested by loadScratch. The whole body maps to a Scratch,
 * which is posted to the view model's scratch: the other source combinedData waits for, and the
 * one onScratchFinished reads. A failed request or unreadable JSON clears loading instead.
 */
package com.syrira.syriraSDK.loyalty.ui.scratch;

import com.syrira.syriraSDK.api.ApiCallback;
import com.syrira.syriraSDK.loyalty.model.scratch.Scratch;
import com.syrira.syriraSDK.utils.json.JsonMapper;
import com.syrira.syriraSDK.utils.json.SdkException;
import com.syrira.syriraSDK.network.request.NetworkResponse;

import org.json.JSONException;
import org.json.JSONObject;

final class ScratchCallback implements ApiCallback {
    final ScratchViewModel viewModel;

    ScratchCallback(ScratchViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void onSuccess(Object tag, NetworkResponse result) {
        try {
            // Unlike the detail view, the Scratch is read from the top-level object.
            JSONObject jsonResult = new JSONObject(result.response);
            Scratch scratchView = JsonMapper.fromJson(Scratch.class, jsonResult);
            viewModel.scratch.setValue(scratchView);
        } catch (SdkException | JSONException e) {
            // A parse error clears loading as a failed request does; the scratch source stays
            // empty.
            e.printStackTrace();
            viewModel.loading.setValue(false);
        }
    }

    @Override
    public final void onError(NetworkResponse result) {
        viewModel.loading.setValue(false);
    }
}
