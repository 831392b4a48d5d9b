/*
 * Presents one quest's details and handles redemptions for it. The constructor attaches an
 * internal listener to the RequestHelper that parses responses into a Quest and shows it, so
 * viewQuestDetails results reach the view only until detach clears that listener. setReward must
 * be called before viewQuestDetails, which sends the stored reward id and index. redeem goes
 * through a Redeemer built with this presenter, which also serves as its completion listener; a
 * redemption with status "complete" triggers a fresh details request.
 */
package com.syrira.syriraSDK.loyalty.ui.quest;

import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.api.EventListener;
import com.syrira.syriraSDK.api.JSONEventListener;
import com.syrira.syriraSDK.callback.StartConfigCallback;
import com.syrira.syriraSDK.json.JsonMapper;
import com.syrira.syriraSDK.json.JsonParseException;
import com.syrira.syriraSDK.logging.Logger;
import com.syrira.syriraSDK.loyalty.base.ui.BasePresenter;
import com.syrira.syriraSDK.loyalty.data.source.quest.RequestHelper;
import com.syrira.syriraSDK.loyalty.data.source.redemption.Redeemer;
import com.syrira.syriraSDK.loyalty.model.RedemptionCompleteResultListener;
import com.syrira.syriraSDK.loyalty.model.RedemptionStartResultListener;
import com.syrira.syriraSDK.loyalty.model.quest.Quest;
import com.syrira.syriraSDK.loyalty.model.transaction.LoyTransaction;
import com.syrira.syriraSDK.network.ApiResult;

import org.json.JSONObject;

public class QuestDetailsPresenter extends BasePresenter<Contract.View> implements RedemptionCompleteResultListener, Contract.Presenter {

    /**
     * Set once in the constructor.
     */
    private String questId;
    /**
     * Filled by setReward from its first argument and sent with the details request.
     */
    private String rewardId;
    private int index;
    private RequestHelper questSession;

    private Redeemer  redeemer;

    /**
     * The listener is attached before the Redeemer is built, so a details request is possible as
     * soon as construction ends.
     */
    QuestDetailsPresenter(RequestHelper requestSession, String questId) {
        this.questId = questId;
        this.questSession = requestSession;
        this.questSession.listener = viewQuestListener;//set the listener to receive data
        redeemer = new Redeemer(this);
    }

    @Override
    public final void redeem(String redeemId) {
        redeemer.redeem(redeemId, new RedemptionStartResultListener() {
            @Override
            public final void success(Object response) {
                final LoyTransaction loyTransaction = (LoyTransaction) response;
                if (isViewAttached()) {
                    // Only a redemption with status "complete" refreshes the quest and reports a
                    // 200 result; other statuses leave the view unchanged.
                    if (loyTransaction.getRedeem().getRedemption().getStatus().equals("complete")) {
                        viewQuestDetails();//request quest Data
                        getView().showResult(new ApiResult(200,""));
                    } else {
                        loyTransaction.getRedeem().getReward().getRedeemable().getImage().get(questId);
                        String.valueOf(loyTransaction.getAmount());
                    }
                }
            }
            @Override
            public final void failure(ApiResult apiResult) {
                // Handled the same way as a failed completion: code 555 invokes the start-config
                // callback if one is registered, then the view shows the result.
                Logger.error("Failure : " + apiResult.code);
                int apiCode = apiResult.code;
                if(apiCode == 555) {
                    StartConfigCallback startConfigCallback = Syrira.getInstance().getStartConfigCallback();
                    if (startConfigCallback != null) {
                        startConfigCallback.onStartConfigRequired();
                    }
                }
                if(isViewAttached()) {
                    view.showResult(apiResult);
                }
            }
        });
    }

    @Override
    public final void setReward(String questId, int objective) {
        this.rewardId = questId;
        this.index = objective;
    }

    /**
     * After this, viewQuestDetails sends nothing because the listener is null.
     */
    @Override
    public final void detach() {
        this.questSession.listener = null;
    }

    private EventListener viewQuestListener = new JSONEventListener() {
        @Override
        public final void onError() {
            if(isViewAttached()) {
                // the view shows nothing for a failed quest request
            }
        }

        // A response that cannot be parsed into a Quest is only printed; the view is not updated.
        @Override
        public final void onSuccess(JSONObject object) {
            if(isViewAttached()) {
                try {
                    Quest quest = JsonMapper.fromJson(Quest.class, object);
                    view.showQuest(quest);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * Requires setReward to have been called and detach not yet called.
     */
    @Override
    public final void viewQuestDetails() {
        //requesting the details while a listener is set
        if (this.questSession.listener != null) {
            Syrira.getInstance().viewQuestDetailsRequest(rewardId, index, this.questSession.listener);
        }
    }


    /**
     * Completion failure reported by the Redeemer; code 555 asks for start configuration even when
     * no view is attached.
     */
    @Override
    public void failure(ApiResult apiResult) {
        int apiCode = apiResult.code;
        if(apiCode == 555) {
            StartConfigCallback startConfigCallback = Syrira.getInstance().getStartConfigCallback();
            if (startConfigCallback != null) {
                startConfigCallback.onStartConfigRequired();
            }
        }
        if(isViewAttached()) {
            view.showResult(apiResult);
        }
    }

    /**
     * Reports a fixed 200 result with an empty message; the received object is not read.
     */
    @Override
    public void success(JSONObject object) {
        if(isViewAttached()) {
            view.showResult(new ApiResult(200,""));
        }
    }
}
