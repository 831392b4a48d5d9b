/*
 * Turns the reply to an offer items query into ObjectivesViewModel state. A successful reply is
 * parsed from JSON into ItemsQueryModel, and its first item becomes selectedItem. An error reply
 * skips parsing. Every path, including parse failures that are only printed, ends by setting
 * itemLoadingEvent to false.
 */
package com.syrira.syriraSDK.loyalty.ui.objectives;

import com.syrira.syriraSDK.api.ApiCallback;
import com.syrira.syriraSDK.loyalty.model.loyalty.ItemsQueryModel;
import com.syrira.syriraSDK.network.request.NetworkResponse;
import com.syrira.syriraSDK.utils.SyriraUtils;
import com.syrira.syriraSDK.utils.json.JsonMapper;
import com.syrira.syriraSDK.utils.json.SdkException;

import org.json.JSONException;
import org.json.JSONObject;

final class ItemQueryCallback implements ApiCallback {
    final ObjectivesViewModel viewModel;

    ItemQueryCallback(ObjectivesViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void onError(NetworkResponse networkResponse) {
        // Only the loading flag changes here, so selectedItem keeps whatever item it last held.
        viewModel.itemLoadingEvent.setValue(false);
    }

    @Override
    public final void onSuccess(Object tag, NetworkResponse response) {
        try {
            ItemsQueryModel itemsQueryModel = JsonMapper.fromJson(ItemsQueryModel.class, new JSONObject(response.response));
            if (itemsQueryModel != null && SyriraUtils.notNullOrEmpty(itemsQueryModel.getItems())) {
                // Only the first item is used. A null model or an empty item list leaves
                // selectedItem unchanged.
                viewModel.selectedItem.setValue(itemsQueryModel.getItems().get(0));
            }
        } catch (SdkException | JSONException sdke) {
            sdke.printStackTrace();
        } finally {
            // This sits in finally so the loading indicator also stops when parsing throws.
            viewModel.itemLoadingEvent.setValue(false);
        }
    }
}
