/*
 * Drives the scratch screen: it loads a scratch by id, redeems a reward from it and posts status
 * updates. Loaded scratches arrive through the listener installed on the shared RequestHelper and
 * are mapped to Scratch before they reach the view, and unbind removes that listener. Redemption
 * reports its start through the callback given to redeem. It reports completion through this
 * presenter's success and failure, because the ScratchRedeemer is built with it.
 */
package com.syrira.syriraSDK.loyalty.ui.scratch;

import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.api.EventListener;
import com.syrira.syriraSDK.api.JSONEventListener;
import com.syrira.syriraSDK.json.JsonMapper;
import com.syrira.syriraSDK.json.JsonParseException;
import com.syrira.syriraSDK.logging.Logger;
import com.syrira.syriraSDK.network.ApiResult;
import com.syrira.syriraSDK.callbacks.StartConfigCallback;
import com.syrira.syriraSDK.loyalty.data.remote.redemption.ScratchRedeemer;
import com.syrira.syriraSDK.loyalty.data.remote.request.RequestHelper;
import com.syrira.syriraSDK.loyalty.base.ui.BasePresenter;
import com.syrira.syriraSDK.loyalty.model.RedemptionCompleteResultListener;
import com.syrira.syriraSDK.loyalty.model.RedemptionStartResultListener;
import com.syrira.syriraSDK.loyalty.model.scratch.Scratch;
import com.syrira.syriraSDK.loyalty.model.transaction.LoyTransaction;

import org.json.JSONObject;

public class ScratchPresenter extends BasePresenter<ScratchContract.View> implements RedemptionCompleteResultListener, ScratchContract.Presenter {

    RequestHelper requestHelper;
    private String scratchId;
    private ScratchRedeemer redeemer;
    /**
     * Field initializers run before the constructor body, so the constructor installs a listener
     * that already exists.
     */
    private EventListener listener = new JSONEventListener() {
        @Override
        public final void onSuccess(JSONObject responseJSON) {
            try {
                // If mapping fails, the stack trace is printed and the view receives nothing.
                Scratch s = JsonMapper.fromJson(Scratch.class, responseJSON);
                if(isAttached()) {
                    getView().showScratch(s);
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            }

        }

        @Override
        public final void onError() {

        }
    };

    public ScratchPresenter(RequestHelper h, String scratchId) {
        requestHelper = h;
        redeemer = new ScratchRedeemer(this);

        requestHelper.eventListener = listener;

        this.scratchId = scratchId;
    }

    @Override
    public final void viewScratch(String id) {
        RequestHelper helper = requestHelper;
        // With no installed listener, as after unbind, no request is made.
        if (helper.eventListener != null) {
            Syrira.getInstance().viewScratchRequest(id, helper.eventListener);
        }
    }

    @Override
    public final void redeem(String scratchId, String rewardId) {
        redeemer.redeem(scratchId, rewardId, new RedemptionStartResultListener() {
            @Override
            public void success(Object data) {
                LoyTransaction t = (LoyTransaction) data;
                Logger.debug("Success : " + t.toString());

                if(isAttached()) {
                    // Only a complete status produces a 200 result on the view, and only while a
                    // view is attached.
                    if(t.getRedeem().getRedemption().getStatus().equals("complete")) {
                        getView().showRedemptionResult(new ApiResult(200, ""));
                    }
                }
            }

            @Override
            public void failure(ApiResult res) {
                Logger.debug("Failure : " + res.code);

                // A 555 code asks the registered start-config callback, if there is one, to
                // restart before the view sees the error.
                if(res.code == 555) {
                    StartConfigCallback cb = Syrira.getInstance().getStartConfigCallback();
                    if(cb != null) {
                        cb.restart();
                    }
                }

                if(isAttached()) {
                    getView().showRedemptionResult(res);
                }
            }
        });
    }

    @Override
    public final void unbind(){
        requestHelper.eventListener = null;
    }

    @Override
    public final void statusUpdate(String id, String status) {
        // No listener is passed, so the response to this update is not handled here.
        Syrira.getInstance().statusUpdateScratchRequest(id, status, null);
    }

    @Override
    public void failure(ApiResult res) {
        if(res.code == 555) {
            StartConfigCallback cb = Syrira.getInstance().getStartConfigCallback();
            if(cb != null) {
                cb.restart();
            }
        }

        // Unlike the reward details presenter, nothing is stored when no view is attached.
        if(isAttached()) {
            getView().showRedemptionResult(res);
        }
    }

    @Override
    public void success(JSONObject response) {
        // Completion shows the same 200 result as a complete start stage, so the view handles both
        // alike.
        if(isAttached()) {
            getView().showRedemptionResult(new ApiResult(200, ""));
        }
    }

}
