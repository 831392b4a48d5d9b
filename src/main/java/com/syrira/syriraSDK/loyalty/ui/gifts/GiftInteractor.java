/*
 * Loads the user's gift packs from the network manager and converts each JSON item into a GiftPack
 * before handing the list to the caller's listener.
 */
package com.syrira.syriraSDK.loyalty.ui.gifts;

import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.api.ApiCallback;
import com.syrira.syriraSDK.loyalty.model.RedemptionStartResultListener;
import com.syrira.syriraSDK.loyalty.model.giftpack.GiftPack;
import com.syrira.syriraSDK.network.request.NetworkResponse;
import com.syrira.syriraSDK.utils.json.JsonMapper;
import com.syrira.syriraSDK.utils.json.SdkException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GiftInteractor implements GiftContract.Model {
    /**
     * Asks the server for the user's gift packs (the GIFTPACK items, no ids: all of them) and hands
     * them to the listener as a list.
     */
    @Override
    public void loadGifts(RedemptionStartResultListener redemptionStartResultListener) {
        Syrira.getInstance().networkManager.viewLoyaltyItemsQuery(new ArrayList<>(), "GIFTPACK", "2", "1", new ApiCallback() {
            @Override
            public void onSuccess(Object object, NetworkResponse response) {
                try {
                    // The reply is read as an object whose "items" array holds one gift pack per
                    // entry.
                    JSONArray items = new JSONObject(response.response).getJSONArray("items");
                    List<GiftPack> gifts = new ArrayList<>();
                    // An empty items array yields an empty list, which still counts as success.
                    for (int i = 0; i < items.length(); i++) {
                        gifts.add(JsonMapper.fromJson(GiftPack.class, items.getJSONObject(i)));
                    }
                    redemptionStartResultListener.success(gifts);
                } catch (SdkException | JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(NetworkResponse response) {
                // Network errors pass the raw response to the listener's failure callback.
                redemptionStartResultListener.failure(response);
            }
        });
    }
}
