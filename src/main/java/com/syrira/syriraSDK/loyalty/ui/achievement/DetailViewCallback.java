/*
 * Receives the answer to the detail-view request that loadAchievement makes, and posts the title
 * and background into the view model. Every path, whether an error, missing data or a parse
 * failure, posts both values, using null where nothing usable is found. This guarantees the view
 * model's counter gets its two title and background posts, so combined can still reach four.
 */
package com.syrira.syriraSDK.loyalty.ui.achievement;

import com.syrira.syriraSDK.api.ApiCallback;
import com.syrira.syriraSDK.loyalty.model.loyalty.DetailView;
import com.syrira.syriraSDK.loyalty.model.loyalty.DetailViewQueryModel;
import com.syrira.syriraSDK.network.request.NetworkResponse;
import com.syrira.syriraSDK.utils.json.JsonMapper;
import com.syrira.syriraSDK.utils.json.SdkException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the title and background of the detail view from the query response.
 */
final class DetailViewCallback implements ApiCallback {

    final AchievementViewModel viewModel;

    DetailViewCallback(AchievementViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void onError(NetworkResponse response) {
        // Nulls are posted rather than nothing so that the rewards can still complete the combined
        // map.
        viewModel.titleText.setValue(null);
        viewModel.backgroundStyle.setValue(null);
    }

    @Override
    public final void onSuccess(Object tag, NetworkResponse response) {
        try {
            viewModel.detailJson = new JSONObject(response.response);
            DetailViewQueryModel model = JsonMapper.fromJson(DetailViewQueryModel.class, viewModel.detailJson);

            // Any missing link in the model, the assets or the detail-view chain falls back to
            // null for both values.
            if (model != null && model.getAssets() != null && model.getAssets().getDetailView() != null) {
                DetailView detailView = model.getAssets().getDetailView();
                viewModel.titleText.setValue(detailView.getTitle());

                // Only a gradient background supplies a style; any other background shape posts
                // null.
                if (detailView.getBackground() != null && detailView.getBackground().getGradient() != null) {
                    viewModel.backgroundStyle.setValue(detailView.getBackground().getGradient().getStyle());
                } else {
                    viewModel.backgroundStyle.setValue(null);
                }

            } else {
                viewModel.titleText.setValue(null);
                viewModel.backgroundStyle.setValue(null);
            }
        } catch (SdkException | JSONException e) {
            // A parse error posts both values as null, as a failed request does, so the rewards
            // still show.
            e.printStackTrace();
            viewModel.titleText.setValue(null);
            viewModel.backgroundStyle.setValue(null);
        }

    }
}
