/*
 * Drives a reward-group details screen: it fetches the group's detail view and its rewards,
 * exposes each piece as LiveData, and merges title, subtitle, background and rewards into one map
 * on combinedData. Redemption runs through a RewardRedemption handler built with this view model
 * as its completion listener. Results from starting a redemption come through
 * RedemptionStartCallback, and results from completing one come through success and failure. Each
 * result is posted on redemptionResult as a status string with an optional NetworkResponse. Every
 * update uses setValue, so callbacks must arrive on the main thread.
 */
package com.syrira.syriraSDK.loyalty.ui.rewarddetails;

import android.util.Pair;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.api.ApiCallback;
import com.syrira.syriraSDK.api.JSONEventListener;
import com.syrira.syriraSDK.engine.start.StartConfigCallback;
import com.syrira.syriraSDK.loyalty.model.RedemptionCompleteResultListener;
import com.syrira.syriraSDK.loyalty.model.RedemptionStartResultListener;
import com.syrira.syriraSDK.loyalty.model.base.WPStyle;
import com.syrira.syriraSDK.loyalty.model.base.WPText;
import com.syrira.syriraSDK.loyalty.model.loyalty.DetailView;
import com.syrira.syriraSDK.loyalty.model.loyalty.DetailViewQueryModel;
import com.syrira.syriraSDK.loyalty.model.loyalty.Item;
import com.syrira.syriraSDK.loyalty.model.loyalty.ItemsQueryModel;
import com.syrira.syriraSDK.loyalty.model.loyalty.Reward;
import com.syrira.syriraSDK.loyalty.model.transaction.LoyTransaction;
import com.syrira.syriraSDK.loyalty.redemption.RewardRedemption;
import com.syrira.syriraSDK.loyalty.viewmodel.SingleLiveEvent;
import com.syrira.syriraSDK.network.request.NetworkResponse;
import com.syrira.syriraSDK.network.request.SyriraApi;
import com.syrira.syriraSDK.utils.json.JsonMapper;
import com.syrira.syriraSDK.utils.json.SdkException;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardDetailsViewModel extends ViewModel implements RedemptionCompleteResultListener {

    /**
     * Set only when loadedCount reaches exactly 4, and it always publishes the same HashMap
     * instance built in the constructor.
     */
    final MediatorLiveData<HashMap<String, Object>> combinedData;
    final SyriraApi api;

    final MutableLiveData<WPText> title;

    final MutableLiveData<WPStyle> background;
    final MutableLiveData<Pair<Long, WPText>> subtitle;
    final MutableLiveData<Boolean> clicksLocked;

    final SingleLiveEvent<Boolean> loading;
    /**
     * Status keys are "stated" when a redemption begins, "failed" with the error response,
     * "completed_points" when the start call reports a complete status, and "completed_reward"
     * with a 200 response wrapping the completion transaction.
     */
    final SingleLiveEvent<Pair<String, NetworkResponse>> redemptionResult;
    final SingleLiveEvent<JSONObject> balanceData;

    final MutableLiveData<List<Reward>> rewards;
    /**
     * Counts emissions, not distinct sources: title, subtitle and background add one each per set,
     * so repeated sets can reach 4 early. Emissions past four leave combinedData untouched unless
     * loadRewards resets the count.
     */
    private final AtomicInteger loadedCount;
    final RewardRedemption redemptionHandler;

    String redeemCode;
    JSONObject lastReceivedBalance;
    /**
     * Stays 0 until success reads points.current from a completion transaction.
     */
    long currentPoints;


    public RewardDetailsViewModel(SyriraApi api) {
        this.api = api;
        this.combinedData = new MediatorLiveData<>();
        this.redemptionHandler = new RewardRedemption(this, api);
        this.title = new MutableLiveData<>();
        this.background = new MutableLiveData<>();
        this.subtitle = new MutableLiveData<>();
        this.loading = new SingleLiveEvent<>();
        this.redemptionResult = new SingleLiveEvent<>();
        this.rewards = new MutableLiveData<>();
        this.balanceData = new SingleLiveEvent<>();
        this.clicksLocked = new MutableLiveData<>();
        this.loadedCount = new AtomicInteger();

        // All four source lambdas write into this one map, so each emission overwrites its own key
        // in place. MediatorLiveData only forwards source changes while combinedData itself is
        // observed.
        HashMap<String, Object> map = new HashMap<>();
        // combinedData is published once all four sources have delivered a value
        //noinspection Convert2MethodRef
        combinedData.addSource(title, text -> addTitle(map, text));
        combinedData.addSource(subtitle, points -> addPoints(map, points));
        combinedData.addSource(background, text -> addBackground(map, text));
        combinedData.addSource(rewards, text -> addRewards(map, text));
    }

    private void addPoints(HashMap<String, Object> map, Pair<Long, WPText> points) {
        map.put("points", points);
        if (loadedCount.incrementAndGet() == 4) {
            combinedData.setValue(map);
        }
    }

    private void addBackground(HashMap<String, Object> map, WPStyle text) {
        map.put("background", text);
        if (loadedCount.incrementAndGet() == 4) {
            combinedData.setValue(map);
        }
    }

    private void addTitle(HashMap<String, Object> map, WPText text) {
        map.put("title", text);
        if (loadedCount.incrementAndGet() == 4) {
            combinedData.setValue(map);
        }
    }

    private void addRewards(HashMap<String, Object> map, List<Reward> text) {
        map.put("rewards", text);
        if (loadedCount.incrementAndGet() == 4) {
            combinedData.setValue(map);
        }
    }

    /**
     * Loads the group's detail view (title, points text, background) and its rewards.
     */
    public final void init(final String rewardGroupId) {
        // The detail-view call supplies three emissions (title, subtitle, background) and
        // loadRewards supplies the fourth; the two requests run independently.
        api.viewDetails(rewardGroupId, "REWARD_GROUP", new DetailViewCallback(this));
        loadRewards(rewardGroupId);
    }

    public final void loadRewards(final String itemId) {
        ArrayList<String> ids = new ArrayList<>();
        ids.add(itemId);
        // On a reload, rewards already holds a list, so the counter drops to 3. The next rewards
        // emission brings it to 4 and republishes the map with the new list beside the earlier
        // title, subtitle and background.
        if (rewards.getValue() != null) loadedCount.set(3);
        loading.setValue(Boolean.TRUE);
        api.viewLoyaltyItemsQuery(ids, "REWARD_GROUP", "2", "1", new ApiCallback() {
            @Override
            public final void onSuccess(Object obj, NetworkResponse response) {
                try {
                    ItemsQueryModel loyaltyItemsViewQueryModel = JsonMapper.fromJson(ItemsQueryModel.class, new JSONObject(response.response));
                    if (loyaltyItemsViewQueryModel != null && loyaltyItemsViewQueryModel.getItems() != null && loyaltyItemsViewQueryModel.getItems().size() != 0) {
                        for (Item item : loyaltyItemsViewQueryModel.getItems()) {
                            // Results are matched back to the requested id, so if no item matches,
                            // rewards is not set and the merge counter does not advance.
                            if (itemId.equals(item.getId())) {
                                rewards.setValue(item.getRewards());
                                // Rewards with a positive notification count are gathered; for
                                // example, counts 0, 2, 1 on ids a, b, c send ["b", "c"]. No
                                // update call is made when none qualify.
                                ArrayList<String> notificationIds = new ArrayList<>();
                                for (Reward r : item.getRewards()) {
                                    if (r.getNotifications() > 0) {
                                        notificationIds.add(r.getId());
                                    }
                                }
                                if (notificationIds.size() > 0) {
                                    api.updateNotifications("REWARD", "REWARD", notificationIds.toArray(new String[0]));
                                }
                            }
                        }
                    }
                } catch (SdkException | JSONException e) {
                    e.printStackTrace();
                } finally {
                    loading.setValue(Boolean.FALSE);
                }
            }

            @Override
            public final void onError(NetworkResponse response) {
                // Errors only end the loading state; rewards keeps its previous value.
                loading.setValue(Boolean.FALSE);

            }
        });
    }

    /**
     * Asks for the reward's details with the user's balance; they come back through balanceData.
     */
    public final void loadBalance(String rewardId) {
        // BalanceListener posts the raw response JSON to balanceData; errors post nothing.
        api.viewDetails(rewardId, "REWARD", new BalanceListener(this));
    }

    /**
     * Tells the screen the redemption has started ("stated"), then starts it.
     */
    public final void redeem(String rewardId) {
        // Set before startReward so observers see the start status ahead of any result.
        redemptionResult.setValue(new Pair<>("stated", null));
        redemptionHandler.startReward(rewardId, new RedemptionStartCallback(this));
    }

    /**
     * A price equal to the balance is affordable.
     */
    public final boolean isAffordable(long price) {
        // Before any completed redemption reports balances, currentPoints is 0, so any positive
        // price is unaffordable.
        return currentPoints >= price;
    }

    @Override
    public void failure(NetworkResponse response) {
        this.redemptionResult.setValue(new Pair<>("failed", response));
    }

    @Override
    protected void onCleared() {
        redemptionHandler.clearCompleteListener();
    }

    @Override
    public void success(JSONObject transaction) {
        // Posted before the balance is parsed, so observers get the completion even when balances
        // are absent or malformed.
        this.redemptionResult.setValue(new Pair<>("completed_reward", new NetworkResponse(HttpURLConnection.HTTP_OK, transaction.toString())));
        if (!transaction.has("balances")) return;
        try {
            JSONObject balance = transaction.getJSONObject("balances");
            // A missing points object or current field throws JSONException, caught below, which
            // leaves currentPoints unchanged.
            currentPoints = balance.getJSONObject("points").getLong("current");
            // subtitle must already hold a value; requireNonNull otherwise throws a
            // NullPointerException, which the JSONException catch does not handle.
            WPText title = Objects.requireNonNull(subtitle.getValue()).second;
            if (title != null) {
                // After the initial four emissions, this new pair goes out on subtitle only and
                // does not republish combinedData.
                subtitle.setValue(new Pair<>(currentPoints, title));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both an error and missing detail data set all three values to null, which still counts as
     * three emissions toward the merge.
     */
    private static final class DetailViewCallback implements ApiCallback {
        final RewardDetailsViewModel viewModel;

        DetailViewCallback(RewardDetailsViewModel viewModelInstance) {
            this.viewModel = viewModelInstance;
        }

        @Override
        public final void onError(NetworkResponse errorNetworkResponse) {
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
                // Pairs the subtitle text with currentPoints as it is now, which is 0 unless a
                // redemption has already completed.
                this.viewModel.subtitle.setValue(new Pair<>(this.viewModel.currentPoints, detailView.getSubTitle()));
                // Only a gradient background is used; any other shape becomes null.
                if (detailView.getBackground() == null || detailView.getBackground().getGradient() == null) {
                    this.viewModel.background.setValue(null);
                } else {
                    this.viewModel.background.setValue(detailView.getBackground().getGradient().getStyle());
                }
            } catch (SdkException | JSONException e) {
                // A parse exception sets none of the three values, so they add nothing to the
                // merge counter.
                e.printStackTrace();
            }
        }
    }

    private static final class BalanceListener implements JSONEventListener {

        final RewardDetailsViewModel viewModel;

        BalanceListener(RewardDetailsViewModel viewModelInstance) {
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

    private static final class RedemptionStartCallback implements RedemptionStartResultListener {

        final RewardDetailsViewModel viewModel;

        RedemptionStartCallback(RewardDetailsViewModel viewModelInstance) {
            this.viewModel = viewModelInstance;
        }

        @Override
        public final void failure(NetworkResponse errorNetworkResponse) {
            // Status 555 calls onConfigExpired on the start config callback when one is registered
            // with Syrira; "failed" is posted either way.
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
            // Only a redemption status of "complete" posts "completed_points"; other statuses post
            // nothing from here.
            if (((LoyTransaction) postResult).getRedeem().getRedemption().getStatus().equals("complete")) {
                this.viewModel.redemptionResult.setValue(new Pair<String, NetworkResponse>("completed_points", null));
            }
        }
    }
}
