/*
 * Holds the objectives screen state as LiveData and runs two network flows. loadOffer queries one
 * offer through apiClient and lets ItemQueryCallback fill selectedItem. redeem starts an objective
 * redemption through ObjectiveRedemption, with this view model as its completion listener. Every
 * finished redemption resets selectedIndex to -1, clears loading and posts a tagged pair on
 * resultEvent. onCleared detaches the completion listener.
 */
package com.syrira.syriraSDK.loyalty.ui.objectives;

import android.util.Pair;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.network.request.NetworkResponse;
import com.syrira.syriraSDK.network.request.SyriraApi;
import com.syrira.syriraSDK.loyalty.model.RedemptionCompleteResultListener;
import com.syrira.syriraSDK.loyalty.model.RedemptionStartResultListener;
import com.syrira.syriraSDK.loyalty.model.loyalty.Item;
import com.syrira.syriraSDK.loyalty.model.transaction.LoyTransaction;
import com.syrira.syriraSDK.loyalty.redemption.ObjectiveRedemption;
import com.syrira.syriraSDK.loyalty.viewmodel.SingleLiveEvent;
import com.syrira.syriraSDK.engine.start.StartConfigCallback;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class ObjectivesViewModel extends ViewModel implements RedemptionCompleteResultListener {
    /**
     * itemLoadingEvent and resultEvent are SingleLiveEvent instances for one-shot signals. The
     * others are MutableLiveData that keep their last value.
     */
    final SingleLiveEvent<Boolean> itemLoadingEvent;
    final MutableLiveData<Item> selectedItem;
    final MutableLiveData<Integer> selectedIndex;
    final MutableLiveData<Boolean> loading;
    final SingleLiveEvent<Pair<String, NetworkResponse>> resultEvent;

    final SyriraApi apiClient;
    private final ObjectiveRedemption redemptionRequest;

    public ObjectivesViewModel(SyriraApi apiClient) {
        this.apiClient = apiClient;
        selectedItem = new MutableLiveData<>();
        itemLoadingEvent = new SingleLiveEvent<>();
        // The view model is passed in as the completion listener, so completion replies arrive at
        // success and failure below.
        redemptionRequest = new ObjectiveRedemption(this, apiClient);
        resultEvent = new SingleLiveEvent<>();
        loading = new MutableLiveData<>();
        // Starts at -1, the same value every redemption outcome resets it to.
        selectedIndex = new MutableLiveData<>(-1);
    }

    /**
     * Asks for the offer with its groups and steps; ItemQueryCallback takes the answer.
     */
    public final void loadOffer(String offerId) {
        itemLoadingEvent.setValue(true);
        ArrayList<String> ids = new ArrayList<>();
        ids.add(offerId);
        // A one-element id list, so the reply's first item is this offer when the server returns
        // it.
        apiClient.viewLoyaltyItemsQuery(ids, "OFFER", "2", "2", new ItemQueryCallback(this));
    }

    public final void redeem(String id) {
        loading.setValue(true);

        // A start failure ends the flow at once. A start success ends it only when the redemption
        // status is "complete"; otherwise loading stays true until success or failure below runs.
        redemptionRequest.startObjective(id, new RedemptionStartResultListener() {
            @Override
            public void failure(NetworkResponse networkResponse) {
                selectedIndex.setValue(-1);
                loading.setValue(false);
                resultEvent.setValue(new Pair<>("failed", networkResponse));
            }

            @Override
            public void success(Object data) {
                LoyTransaction transaction = (LoyTransaction) data;
                if (transaction.getRedeem().getRedemption().getStatus().equals("complete")) {
                    selectedIndex.setValue(-1);
                    loading.setValue(false);
                    resultEvent.setValue(new Pair<>("completed_points", null));
                }
            }
        });
    }

    @Override
    public void failure(NetworkResponse networkResponse) {
        selectedIndex.setValue(-1);
        loading.setValue(false);
        // A 555 status code also notifies the registered StartConfigCallback, if any, before the
        // failed result is posted.
        if (networkResponse.statusCode == 555) {
            StartConfigCallback callback = Syrira.getInstance().getStartConfigCallback();
            if (callback != null) {
                callback.onConfigExpired();
            }
        }
        resultEvent.setValue(new Pair<>("failed", networkResponse));
    }

    @Override
    protected void onCleared() {
        redemptionRequest.clearCompleteListener();
    }

    @Override
    public void success(JSONObject response) {
        selectedIndex.setValue(-1);
        loading.setValue(false);
        // The JSON body is wrapped with HTTP 200, so observers get the same pair type as on
        // failure, tagged "completed_reward".
        resultEvent.setValue(new Pair<>("completed_reward", new NetworkResponse(HttpURLConnection.HTTP_OK, response.toString())));
    }
}
