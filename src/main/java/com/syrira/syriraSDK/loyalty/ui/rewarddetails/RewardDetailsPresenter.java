/*
 * Drives the reward details screen: it fetches a reward group's details, registers rewards that
 * have notifications enabled, checks the point balance and runs redemptions. Detail responses
 * reach the view through the listener installed on the shared RequestHelper, and unbind clears
 * that listener. Redemption has two stages. The callback passed to redeem reports the start stage.
 * The RewardRedeemer, built with this presenter, reports completion through success(JSONObject)
 * and failure(ApiResult), whose results are shown on an attached view or otherwise stored as a
 * status in the bundle.
 */
package com.syrira.syriraSDK.loyalty.ui.rewarddetails;

import android.os.Bundle;

import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.api.EventListener;
import com.syrira.syriraSDK.api.JSONEventListener;
import com.syrira.syriraSDK.logging.Logger;
import com.syrira.syriraSDK.json.JsonParseException;
import com.syrira.syriraSDK.json.JsonMapper;
import com.syrira.syriraSDK.network.ApiResult;
import com.syrira.syriraSDK.callbacks.StartConfigCallback;
import com.syrira.syriraSDK.loyalty.LoyaltyManager;
import com.syrira.syriraSDK.loyalty.data.remote.redemption.RewardRedeemer;
import com.syrira.syriraSDK.loyalty.data.remote.request.RequestHelper;
import com.syrira.syriraSDK.loyalty.data.remote.RewardNotificationStore;
import com.syrira.syriraSDK.loyalty.base.ui.BasePresenter;
import com.syrira.syriraSDK.loyalty.model.RedemptionCompleteResultListener;
import com.syrira.syriraSDK.loyalty.model.RedemptionStartResultListener;
import com.syrira.syriraSDK.loyalty.model.spendpoints.Reward;
import com.syrira.syriraSDK.loyalty.model.spendpoints.RewardGroup;
import com.syrira.syriraSDK.loyalty.model.spendpoints.SpendPoints;
import com.syrira.syriraSDK.loyalty.model.transaction.LoyTransaction;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardDetailsPresenter extends BasePresenter<RewardDetailsContract.View> implements RedemptionCompleteResultListener, RewardDetailsContract.Presenter {

    RequestHelper requestHelper;
    private Bundle bundle;
    private long points;
    private RewardRedeemer redeemer;
    private String groupId;
    private String rewardId;
    private RewardNotificationStore notifications;
    private List<Reward> rewards;
    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor installs it on the RequestHelper. A successful detail response reaches the view
     * only while it is attached.
     */
    private EventListener listener = new JSONEventListener() {
        @Override
        public final void onSuccess(JSONObject responseJSON) {
            if (isAttached()) {
                getView().showDetails(responseJSON);
            }
        }

        @Override
        public final void onError() {

        }
    };

    public RewardDetailsPresenter(RequestHelper h, RewardNotificationStore notificationStore, String reward) {
        requestHelper = h;
        requestHelper.eventListener = listener;
        notifications = notificationStore;

        rewardId = reward;

        redeemer = new RewardRedeemer(this);
    }

    @Override
    public final Bundle getBundle() {
        return bundle;
    }

    @Override
    public final void setPoints(long p) {
        points = p;
    }

    @Override
    public final void setBundle(Bundle b) {
        bundle = b;
    }

    @Override
    public final void redeem(String id) {
        if(isAttached()) {
            getView().showLoading();
        }

        redeemer.redeem(id, new RedemptionStartResultListener(){

            @Override
            public final void success(Object data) {
                LoyTransaction trx = (LoyTransaction)data;

                // Only a transaction whose redemption status equals complete changes the view,
                // hiding the loader and showing an ApiResult with code 200 and an empty message.
                if(trx.getRedeem().getRedemption().getStatus().equals("complete")) {
                    if(isAttached()) {
                        getView().hideLoading();
                        getView().showRedemptionResult(new ApiResult(200, ""));
                    }
                }
            }

            @Override
            public final void failure(ApiResult res) {
                Logger.debug("Failure : " + res.code);

                // A 555 code calls restart on the start-config callback when one is registered,
                // and the error is still shown on the view afterwards.
                if(res.code == 555) {
                    StartConfigCallback cb = Syrira.getInstance().getStartConfigCallback();
                    if(cb != null) {
                        cb.restart();
                    }
                }

                if(isAttached()) {
                    getView().hideLoading();
                    getView().showRedemptionResult(res);
                }
            }
        });
    }

    @Override
    public final void viewDetails(String rewardGroupId, String rewardId) {
        // The request is sent only while a listener is installed, so after unbind this method does
        // nothing.
        RequestHelper helper = requestHelper;
        if (helper.eventListener != null) {
            Syrira.getInstance().viewDetailsRequest(rewardGroupId, rewardId, helper.eventListener);
        }
    }

    @Override
    public final void showRewards(List<Reward> rewards, String groupId) {
        this.groupId = groupId;
        this.rewards = rewards;
        // A null list changes nothing: no reward ids are stored, the store is not saved and the
        // view is not updated.
        if(this.rewards != null){
            for(Reward r: this.rewards){
                if(r.getNotifications().getEnabled()){
                    notifications.add(r.getId());
                }
            }
            // The store is saved once after the loop rather than once per reward.
            notifications.save();
            if(isAttached()){
                getView().showRewards(this.rewards);
            }
        }
    }

    @Override
    public final boolean hasPoints(long p) {
        // The comparison is inclusive: with 500 points, hasPoints(500) is true and hasPoints(501)
        // is false.
        return points >= p;
    }

    @Override
    public final void unbind(){
        requestHelper.eventListener = null;
    }

    @Override
    public void failure(ApiResult res) {
        Logger.error("Redeem -  Error : " + res.code);

        if(res.code == 555) {
            StartConfigCallback cb = Syrira.getInstance().getStartConfigCallback();
            if(cb != null) {
                cb.restart();
            }
        }

        if(isAttached()) {
            getView().hideLoading();
            getView().showRedeemStatus(res.code);
        } else if(bundle != null) {
            bundle.putInt("status", res.code);
        }
    }

    @Override
    public void success(JSONObject response) {
        if(isAttached()) {
            getView().hideLoading();
            getView().showRedeemStatus(200);
        } else if(bundle != null) {
            bundle.putInt("status", 200);
        }
        //Update points
        try{
            // Points are read from loyalty.loyalty.points.current and only while a view is
            // attached. For a current value of 1200, the field, the view and LoyaltyManager's
            // currentPoints all become 1200.
            if(response.has("loyalty") && isAttached()) {
                points = response.getJSONObject("loyalty").getJSONObject("loyalty").getJSONObject("points").getLong("current");
                ((RewardDetailsContract.View) getView()).updatePoints(points);
                LoyaltyManager.getInstance().currentPoints = points;
                SpendPoints sp = JsonMapper.fromJson(SpendPoints.class, response.getJSONObject("loyalty").getJSONObject("spendPoints"));

                // The spendPoints object is mapped to SpendPoints, and only the group whose id
                // equals the groupId stored by showRewards is shown again.
                for(int i = 0; i < sp.getRewardGroups().size(); i++){
                    if(groupId.equals(sp.getRewardGroups().get(i).getId())){
                        ((RewardDetailsContract.View) getView()).showRewards(sp.getRewardGroups().get(i).getRewards());
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed response only prints the stack trace, and the status already shown above
            // stays as it is.
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
    }
}
