/*
 * Sends a step-bonus claim to the server and reports the outcome to a BonusContract view and to a
 * separate BonusView. setBonusId must come first, since the stored id forms the request URL while
 * claimBonus's own id only goes in the JSON body. While a view is attached, a loading indicator is
 * shown before the request and hidden on every outcome. With no view attached, the HTTP outcome is
 * written to statusBundle instead, when that bundle exists.
 */
package com.syrira.syriraSDK.loyalty.ui.dailybonus.bonus;

import android.os.Bundle;

import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.logging.Logger;
import com.syrira.syriraSDK.network.ApiResult;
import com.syrira.syriraSDK.network.request.ContentType;
import com.syrira.syriraSDK.network.request.HttpMethod;
import com.syrira.syriraSDK.network.request.NetworkRequest;
import com.syrira.syriraSDK.network.request.ResponseListener;
import com.syrira.syriraSDK.loyalty.features.rewards.BonusView;
import com.syrira.syriraSDK.loyalty.base.ui.BasePresenter;

import org.json.JSONException;
import org.json.JSONObject;

public class BonusFragmentPresenter extends BasePresenter<BonusContract.View> implements BonusContract.Presenter {

    /**
     * Receives rewardClaimed and refresh after a successful claim, independent of the view
     * attached through BasePresenter.
     */
    private BonusView view;

    /**
     * Read only when no view is attached; it gets a "status" int, 200 for a successful claim or
     * the failure's status code.
     */
    private Bundle statusBundle;
    private String bonusId;

    BonusFragmentPresenter(BonusView view) {
        this.view = view;
    }

    @Override
    public void release() {

    }


    @Override
    public void setBonusId(String bonusId) {
        this.bonusId = bonusId;
    }

    @Override
    public void claimBonus(String id, int step, String cell, int value) {
        if (isViewAttached()) { getView().showLoading(); }

        JSONObject body = new JSONObject();
        try {
            body.put("id",id);
            body.put("step", step);
            body.put("type", cell);
            body.put("amount", value);
        } catch (JSONException e) {
            // Hides the indicator shown above so that a failure while building the body does not
            // leave the view loading.
            if (isViewAttached()) { getView().hideLoading(); }
            return;
        }

        Logger.debug("claim Request");
        NetworkRequest claimRequest = Syrira.getNetworkRequest();
        // Built from the id stored by setBonusId; if none was set, string concatenation yields
        // "stepBonus/null/claim".
        claimRequest.url = "stepBonus/" + bonusId + "/claim";
        claimRequest.method = HttpMethod.POST;
        claimRequest.contentType = ContentType.JSON;
        claimRequest.body = body;
        claimRequest.requiresAuth = true;
        claimRequest.listener = new ResponseListener() {
            @Override
            public void onSuccess(ApiResult result) {
                Logger.debug("Response " + result.body.toString());
                try {
                    JSONObject resultJSON = new JSONObject(result.body.toString());
                    // A missing or false "success" field is a failed claim, reported as such.
                    if (resultJSON.has("success") && resultJSON.getBoolean("success")) {
                        if (isViewAttached()) {
                            getView().onClaimSuccess();
                            getView().hideLoading();
                            // These two run only while a view is attached; on a detached success
                            // only statusBundle is updated.
                            view.rewardClaimed(bonusId);
                            view.refresh();
                        } else {
                            if (statusBundle != null) {
                                statusBundle.putInt("status", 200);
                            }
                        }
                    } else if (isViewAttached()) {
                        getView().hideLoading();
                        getView().onClaimError();
                    }
                } catch (JSONException e) {
                    // A response body that is not valid JSON is printed and reported as a failure.
                    e.printStackTrace();
                    if (isViewAttached()) {
                        getView().hideLoading();
                        getView().onClaimError();
                    }
                }
            }

            @Override
            public void onFailure(ApiResult result) {
                // A network failure is reported the same way as a rejected claim; its status code
                // matters only for statusBundle.
                if (isViewAttached()) {
                    getView().hideLoading();
                    getView().onClaimError();
                } else {
                    if (statusBundle != null) {
                        statusBundle.putInt("status", result.statusCode);
                    }
                }
            }
        };
        claimRequest.execute();
    }

}
