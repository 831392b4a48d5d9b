/*
 * Holds the quest details state for the activity and runs its two network flows. loadQuest fetches
 * the quest, keeps the raw JSON in questJson, publishes the parsed Quest, and switches
 * questLoading on and off around the request. claimReward sets loading and starts a redemption
 * through QuestRedemption. A start failure emits "failed", and a start result with status
 * "complete" emits "completed_points". As QuestRedemption's complete listener, this class also
 * emits "completed_reward" or "failed" from its own success and failure methods, and those paths
 * reset selectedIndex and loading.
 */
package com.syrira.syriraSDK.loyalty.ui.quest;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.syrira.syriraSDK.api.ApiCallback;
import com.syrira.syriraSDK.network.request.NetworkResponse;
import com.syrira.syriraSDK.network.request.SyriraApi;
import com.syrira.syriraSDK.loyalty.model.RedemptionCompleteResultListener;
import com.syrira.syriraSDK.loyalty.model.RedemptionStartResultListener;
import com.syrira.syriraSDK.loyalty.model.quest.Quest;
import com.syrira.syriraSDK.loyalty.model.transaction.LoyTransaction;
import com.syrira.syriraSDK.loyalty.redemption.QuestRedemption;
import com.syrira.syriraSDK.loyalty.viewmodel.SingleLiveEvent;
import com.syrira.syriraSDK.utils.json.JsonMapper;
import com.syrira.syriraSDK.utils.json.SdkException;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestDetailsViewModel extends ViewModel implements RedemptionCompleteResultListener {
    @NonNull
    private final SyriraApi questApi;
    @NonNull
    private final QuestRedemption redemptionClient;
    final MutableLiveData<Quest> quest;
    final SingleLiveEvent<Pair<String, NetworkResponse>> redemptionEvents;
    final MutableLiveData<Boolean> loading;
    final SingleLiveEvent<Boolean> questLoading;
    final MutableLiveData<Integer> selectedIndex;
    /**
     * Raw JSON of the last successful quest response; the activity passes it to the redeem dialog.
     */
    JSONObject questJson;

    public QuestDetailsViewModel(@NonNull SyriraApi questApi) {
        this.questApi = questApi;
        quest = new MutableLiveData<>();
        redemptionEvents = new SingleLiveEvent<>();
        loading = new MutableLiveData<>();
        questLoading = new SingleLiveEvent<>();
        // -1 means no list row is selected.
        selectedIndex = new MutableLiveData<>(-1);
        redemptionClient = new QuestRedemption(this, questApi);
    }

    @Override
    protected void onCleared() {
        // Detaches this view model from the redemption client, so late results no longer reach a
        // cleared model.
        redemptionClient.clearCompleteListener();
    }

    public final void loadQuest(String questId, int position) {
        questLoading.setValue(true);
        questApi.viewQuestDetails(questId, position, new ApiCallback() {
            @Override
            public final void onSuccess(Object responseObject, NetworkResponse response) {
                try {
                    // questJson is assigned before mapping, so it updates even when JsonMapper
                    // then throws and the quest LiveData keeps its old value.
                    questJson = new JSONObject(response.response);
                    Quest questResponse = JsonMapper.fromJson(Quest.class, new JSONObject(response.response));

                    // A null mapping result leaves the previous quest in place.
                    if (questResponse != null)
                        quest.setValue(questResponse);
                } catch (SdkException sdkException) {
                    sdkException.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after success and after both caught exceptions, so the progress view
                    // always closes once a response arrives.
                    questLoading.setValue(false);
                }
            }

            @Override
            public final void onError(NetworkResponse response) {
                // A network error only ends the progress display; no event is emitted and the
                // quest stays as it was.
                questLoading.setValue(false);
            }
        });
    }

    public final void claimReward(String redemptionKey) {
        loading.setValue(true);
        redemptionClient.startQuest(redemptionKey, new RedemptionStartResultListener() {
            @Override
            public final void failure(NetworkResponse response) {
                selectedIndex.setValue(-1);
                loading.setValue(false);
                redemptionEvents.setValue(new Pair<>("failed", response));
            }

            @Override
            public final void success(Object response) {
                // Only the status "complete" emits an event here; any other status emits nothing
                // and leaves loading true.
                if (((LoyTransaction) response).getRedeem().getRedemption().getStatus().equals("complete"))
                    redemptionEvents.setValue(new Pair<>("completed_points", null));
            }
        });
    }

    /**
     * Completion failures report the same way as start failures: they clear the selection and the
     * submitting flag, then emit "failed".
     */
    @Override
    public void failure(@NonNull NetworkResponse response) {
        selectedIndex.setValue(-1);
        loading.setValue(false);
        redemptionEvents.setValue(new Pair<>("failed", response));
    }

    @Override
    public void success(@NonNull JSONObject response) {
        selectedIndex.setValue(-1);
        loading.setValue(false);
        // The completion JSON is wrapped as an HTTP 200 response for the event, but the activity
        // builds its dialog from questJson instead.
        redemptionEvents.setValue(new Pair<>("completed_reward", new NetworkResponse(HttpURLConnection.HTTP_OK, response.toString())));
    }
}
