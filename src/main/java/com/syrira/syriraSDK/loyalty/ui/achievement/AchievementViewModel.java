/*
 * Holds the state of an achievement screen shared by its tab fragments. loadAchievement asks for
 * the offer's detail view through DetailViewCallback and for the reward group's items, and those
 * four values (title, background, active rewards, claimed rewards) are merged into one HashMap
 * that combined publishes. A counter releases the map only after all four sources have posted.
 * Claims set redeeming and run through AchievementRedemption, which reports back to this class as
 * its completion listener. Outcomes reach the UI as one-shot redemptionResult events tagged
 * "failed", "completed_reward" or "completed_points".
 */
package com.syrira.syriraSDK.loyalty.ui.achievement;

import android.util.Pair;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.api.ApiCallback;
import com.syrira.syriraSDK.engine.start.StartConfigCallback;
import com.syrira.syriraSDK.loyalty.model.RedemptionCompleteResultListener;
import com.syrira.syriraSDK.loyalty.model.base.WPStyle;
import com.syrira.syriraSDK.loyalty.model.base.WPText;
import com.syrira.syriraSDK.loyalty.model.loyalty.Item;
import com.syrira.syriraSDK.loyalty.model.loyalty.ItemsQueryModel;
import com.syrira.syriraSDK.loyalty.model.loyalty.Reward;
import com.syrira.syriraSDK.loyalty.model.start.LoyList;
import com.syrira.syriraSDK.loyalty.redemption.AchievementRedemption;
import com.syrira.syriraSDK.loyalty.viewmodel.SingleLiveEvent;
import com.syrira.syriraSDK.network.request.NetworkResponse;
import com.syrira.syriraSDK.network.request.SyriraApi;
import com.syrira.syriraSDK.utils.json.JsonMapper;
import com.syrira.syriraSDK.utils.json.SdkException;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class AchievementViewModel extends ViewModel implements RedemptionCompleteResultListener {

    /**
     * Emits the same HashMap instance each time, so observers see the map as it is later mutated,
     * not a snapshot.
     */
    public final MediatorLiveData<HashMap<String, Object>> combined;
    public final MutableLiveData<LoyList> loyList;
    public final MutableLiveData<Integer> layoutStyle;
    public final AchievementRedemption redemption;
    public final MutableLiveData<Boolean> redeeming;
    public final MutableLiveData<Integer> selectedPosition;
    final MutableLiveData<WPText> titleText;
    final MutableLiveData<WPStyle> backgroundStyle;
    final MutableLiveData<ArrayList<Reward>>activeRewards;
    final MutableLiveData<ArrayList<Reward>> historyRewards;
    final SyriraApi api;
    final SingleLiveEvent<Boolean> loading;
    /**
     * The first element tags the outcome and the second carries the response; it is null for
     * "completed_points".
     */
    final SingleLiveEvent<Pair<String, NetworkResponse>> redemptionResult;
    /**
     * Matches the four addSource calls in the constructor; publishing happens when loadedCount
     * reaches exactly this value.
     */
    private final int sourceCount=4;
    private final AtomicInteger loadedCount;
    /**
     * Raw detail-view response, stored by DetailViewCallback before it is mapped, so it is set
     * even when mapping later fails.
     */
    JSONObject detailJson;

    public AchievementViewModel(SyriraApi api) {
        this.api = api;
        titleText = new MutableLiveData<>();
        backgroundStyle = new MutableLiveData<>();
        activeRewards = new MutableLiveData<>();
        historyRewards = new MutableLiveData<>();
        loading = new SingleLiveEvent<>();
        combined = new MediatorLiveData<>();
        loyList = new MutableLiveData<>();
        layoutStyle = new MutableLiveData<>();
        redemptionResult = new SingleLiveEvent<>();
        redemption = new AchievementRedemption(this, api);
        redeeming = new MutableLiveData<>();
        selectedPosition = new MutableLiveData<>();
        loadedCount = new AtomicInteger();
        // Captured by all four source lambdas, which write four distinct keys; the tabs'
        // map.size() == 4 check depends on those keys staying distinct.
        final HashMap<String, Object> map = new HashMap<>();

        combined.addSource(titleText, val -> putTitle(map, val));
        combined.addSource(backgroundStyle, val -> putBackground(map,val));
        combined.addSource(activeRewards, val -> putActiveRewards(map, val));
        combined.addSource(historyRewards, val -> putHistoryRewards(map, val));
    }

    private void putBackground(HashMap map, WPStyle background) {
        map.put("background", background);
        // Example: the title, background, active and history posts count 1, 2, 3, 4, and only the
        // fourth publishes. Later posts count 5, 6 and so on without publishing, unless
        // loadRewardGroup resets the counter first.
        if (loadedCount.incrementAndGet() == sourceCount) {
            combined.setValue(map);
        }
    }

    private void putTitle(HashMap map, WPText title) {
        map.put("title", title);
        if (loadedCount.incrementAndGet() == sourceCount) {
            combined.setValue(map);
        }
    }

    private void putHistoryRewards(HashMap map, ArrayList historyRewards) {
        map.put("achievementHistoryRewards", historyRewards);
        if (loadedCount.incrementAndGet() == sourceCount) {
            combined.setValue(map);
        }
    }

    /**
     * Gathers the ids of rewards whose notification count is above zero and acknowledges them in
     * one call; no request is sent when none have notifications.
     */
    private void acknowledgeNotifications(List<Reward> rewardArrayList) {
        ArrayList rewardNotifications = new ArrayList();
        for (Reward r : rewardArrayList) {
            if (r.getNotifications() > 0)
                rewardNotifications.add(r.getId());
        }
        if (rewardNotifications.size() > 0) {
            // The untyped list is converted with a String[0] template, so every element must be a
            // String id.
            api.updateNotifications("REWARD", "REWARD", (String[]) rewardNotifications.toArray(new String[0]));
        }
    }

    private void putActiveRewards(HashMap map, ArrayList activeRewards) {
        map.put("achievementActiveRewards", activeRewards);
        if (loadedCount.incrementAndGet() == sourceCount) {
            combined.setValue(map);
        }
    }

    /**
     * The list look of the theme, for the tabs' adapters.
     */
    public final void setListStyle(LoyList list, int layout) {
        // LiveData.setValue must run on the main thread, so callers of this method must be on it
        // too.
        loyList.setValue(list);
        layoutStyle.setValue(layout);
    }

    /**
     * Title and background come from the achievement offer's detail view, the rewards from its
     * reward groups; together they make the four sources of combined.
     */
    public final void loadAchievement(String achievementId, ArrayList<String> rewardGroupIds) {
        // The detail and reward requests run side by side, and either may answer first, because
        // the counter only counts posts.
        api.viewDetails(achievementId, "OFFER", new DetailViewCallback(this));
        loadRewardGroup(rewardGroupIds);
    }

    /**
     * Load reward group to update the rewards list
     */
    public final void loadRewardGroup(ArrayList<String> assets) {
        // When rewards were loaded before, the title and background are assumed already counted.
        // Setting the counter to 2 lets this reload's two reward posts bring it to 4 and
        // republish; for example 2, then 3, then 4.
        if (activeRewards.getValue() != null && historyRewards != null) {
            loadedCount.set(2);
        }
        loading.setValue(true);
        api.viewLoyaltyItemsQuery(assets, "REWARD_GROUP", "2", "1", new ApiCallback() {
            @Override
            public final void onError(NetworkResponse response) {
                // A failed request posts no rewards, so the counter does not move and combined is
                // not republished.
                loading.setValue(false);
            }

            @Override
            public final void onSuccess(Object tag, NetworkResponse response) {
                try {
                    ItemsQueryModel itemsQueryModel = JsonMapper.fromJson(ItemsQueryModel.class, new JSONObject(response.response));
                    if (itemsQueryModel != null) {
                        List<Item> itemList = itemsQueryModel.getItems();

                        if (itemList != null && itemList.size() > 0) {
                            // Only the first returned item's rewards are used; any further items
                            // are ignored.
                            List<Reward> rewards = itemList.get(0).getRewards();
                            ArrayList<Reward> activeRewards = new ArrayList<>();
                            ArrayList<Reward> historyRewards = new ArrayList<>();

                            for (Reward r : rewards) {
                                // Rewards with status "claimed" go to the history tab, and every
                                // other status goes to the active tab.
                                if (r.getStatus().equals("claimed")) {
                                    historyRewards.add(r);
                                } else {
                                    activeRewards.add(r);
                                }
                            }

                            // Only active rewards are acknowledged; pending notifications on
                            // claimed rewards are left as they are.
                            acknowledgeNotifications(activeRewards);

                            // Active is posted before history; each value reaches combined through
                            // its source lambda and advances the counter.
                            AchievementViewModel.this.activeRewards.setValue(activeRewards);
                            AchievementViewModel.this.historyRewards.setValue(historyRewards);
                        }
                    }
                } catch (SdkException | JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Clears the loading flag on every success path, including parse errors and an
                    // empty item list.
                    loading.setValue(false);
                }
            }
        });
    }

    @Override
    public void failure(NetworkResponse response) {
        // Resetting redeeming turns clicks back on in TitleTabFragment's adapter.
        redeeming.setValue(false);
        // Status 555 also triggers the registered start-config callback's onConfigExpired, if one
        // is set, before the "failed" event is posted.
        if (response.statusCode == 555) {
            final StartConfigCallback callback = Syrira.getInstance().getStartConfigCallback();
            if (callback != null) {
                callback.onConfigExpired();
            }
        }
        redemptionResult.setValue(new Pair<>("failed", response));
    }

    @Override
    protected void onCleared() {
        // Detaches this view model from the redemption so that a completion arriving later does
        // not reach a cleared instance.
        redemption.clearCompleteListener();
        super.onCleared();
    }

    @Override
    public void success(JSONObject response) {
        redeeming.setValue(false);
        // Wraps the JSON body in a NetworkResponse with HTTP 200, so that observers handle success
        // and failure as the same Pair<String, NetworkResponse> shape.
        redemptionResult.setValue(new Pair<>("completed_reward", new NetworkResponse(HttpURLConnection.HTTP_OK, response.toString())));
    }

}
