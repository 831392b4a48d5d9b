/*
 * Fetches reward group items in one request and flattens them. Each item of the response's "items"
 * array is mapped to HowToWinPoints, and all their reward lists are joined, in order, into one
 * HowToWinPoints that is posted to howToWinPoints. loading is set true before the call and false
 * on every outcome, success, parse failure or network error.
 */
package com.syrira.syriraSDK.loyalty.ui.earnpoints;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.syrira.syriraSDK.api.ApiCallback;
import com.syrira.syriraSDK.loyalty.model.howtowin.HowToWinPoints;
import com.syrira.syriraSDK.loyalty.model.howtowin.Rewards;
import com.syrira.syriraSDK.loyalty.viewmodel.SingleLiveEvent;
import com.syrira.syriraSDK.network.request.NetworkResponse;
import com.syrira.syriraSDK.network.request.SyriraApi;
import com.syrira.syriraSDK.utils.json.JsonMapper;
import com.syrira.syriraSDK.utils.json.SdkException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the ways to earn points of the earn points offer's reward groups, all groups in one list.
 */
public class EarnPointsViewModel extends ViewModel {

    final SyriraApi api;
    final MutableLiveData<HowToWinPoints> howToWinPoints;
    final SingleLiveEvent<Boolean> loading;

    public EarnPointsViewModel(SyriraApi api) {
        this.api = api;
        howToWinPoints = new MutableLiveData<>();
        loading = new SingleLiveEvent<>();
    }

    public final void loadRewardGroups(ArrayList<String> rewardGroupIds) {
        // Set before the request, so the screen shows progress at once.
        loading.setValue(true);
        api.viewLoyaltyItemsQuery(rewardGroupIds, "REWARD_GROUP", "2", "1", new ApiCallback() {
            @Override
            public void onSuccess(Object object, NetworkResponse response) {
                try {
                    JSONArray items = new JSONObject(response.response).getJSONArray("items");
                    List<Rewards> rewards = new ArrayList<>();
                    // For example, items with 3 and 2 rewards give one list of 5, with the first
                    // item's rewards first.
                    for (int i = 0; i < items.length(); i++) {
                        List<Rewards> group = JsonMapper.fromJson(HowToWinPoints.class, items.getJSONObject(i)).getRewards();
                        // Items whose rewards are absent add nothing instead of failing the whole
                        // load.
                        if (group != null) {
                            rewards.addAll(group);
                        }
                    }
                    HowToWinPoints ways = new HowToWinPoints();
                    ways.setRewards(rewards);
                    howToWinPoints.setValue(ways);
                } catch (SdkException | JSONException e) {
                    e.printStackTrace();
                } finally {
                    // This is in finally, so progress stops whether parsing succeeded or threw.
                    loading.setValue(false);
                }
            }

            @Override
            public void onError(NetworkResponse response) {
                loading.setValue(false);
            }
        });
    }
}
