/*
 * Runs a two-step redemption. requestRedemption asks the api to start a redeemable and attaches
 * the returned model to this instance's transaction. completeRedemption, reached through the
 * RedemptionCallback registered with the Syrira singleton, commits the outcome locally, sends it
 * to the server, and reports to completeListener. Subclasses assign api and completeListener in
 * their constructors. While api is null, both steps return without doing anything.
 */
package com.syrira.syriraSDK.loyalty.redemption;

import android.net.Uri;
import android.text.TextUtils;

import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.api.ApiCallback;
import com.syrira.syriraSDK.api.RedemptionCallback;
import com.syrira.syriraSDK.loyalty.model.RedemptionCompleteResultListener;
import com.syrira.syriraSDK.loyalty.model.redeemable.RedeemableModel;
import com.syrira.syriraSDK.loyalty.model.transaction.LoyTransaction;
import com.syrira.syriraSDK.network.request.NetworkResponse;
import com.syrira.syriraSDK.network.request.SyriraApi;
import com.syrira.syriraSDK.utils.log.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RedemptionBase implements RedemptionCallback {

    protected RedemptionCompleteResultListener completeListener;
    /**
     * Created once per instance and reused by every request it makes; subclasses set its type and
     * price before each request.
     */
    protected LoyTransaction transaction;
    protected SyriraApi api;

    public RedemptionBase() {
        // Each instance registers itself with the Syrira singleton on construction, before any
        // subclass constructor has assigned api or completeListener.
        Syrira.getInstance().registerRedemptionCallback(this);
        transaction = new LoyTransaction();
    }

    protected void clearCompleteListener() {
        if (completeListener != null)
            completeListener = null;
    }

    /**
     * When area or path is empty, or api is unset, this returns without calling the listener, so
     * the caller gets no callback at all.
     */
    public final void requestRedemption(String area, String redemptionPath, final RedemptionListener listener) {
        if (TextUtils.isEmpty(area) || TextUtils.isEmpty(redemptionPath))
            return;

        if (api == null)
            return;

        // The path is URI-encoded first, so "a b/c" is sent as "a%20b%2Fc".
        api.startRedeemable(area, Uri.encode(redemptionPath), new ApiCallback() {
            @Override
            public final void onError(NetworkResponse error) {
                listener.onError(error);
            }

            @Override
            public final void onSuccess(Object response, NetworkResponse body) {
                // The cast assumes the api delivers a RedeemableModel for this call.
                RedeemableModel redeem = (RedeemableModel) response;
                transaction.setRedeem(redeem);

                // Any status other than "complete" marks the transaction as the reward in progress
                // on the singleton; either way the listener receives the same transaction object.
                if (!redeem.getRedemption().getStatus().equals("complete")) {
                    Syrira.getInstance().setRewardInProgress(transaction);
                }

                listener.onSuccess(transaction);
            }
        });
    }

    @Override
    public final void completeRedemption(boolean isComplete, String redemptionToken, final LoyTransaction transaction) {
        if (api == null)
            return;

        // The flag is committed before the server call, so the local record keeps isComplete even
        // if the request later fails.
        transaction.setComplete(isComplete).commit();

        api.completeRedemption(isComplete, redemptionToken, new ApiCallback() {
            @Override
            public final void onError(NetworkResponse error) {
                Logger2.error("Complete Request redemption Error :" + error.statusCode + " " + error.getErrorMessage());
                // completeListener is checked on every use because clearCompleteListener can null
                // it while the request is in flight.
                if (completeListener != null)
                    completeListener.failure(error);
            }

            @Override
            public final void onSuccess(Object object, NetworkResponse body) {
                try {
                    JSONObject response = new JSONObject(body.response);
                    // Both "completed" and "complete" count as success. Any other status, a body
                    // that is not JSON, or a missing "status" key (getString throws) ends as a
                    // failure with code 1000 and an empty message.
                    if (response.getString("status").equals("completed")
                            || response.getString("status").equals("complete")) {
                        Logger2.debug("Redemption - Status: 200");
                        Logger2.info("Redemption Completed");
                        if (completeListener != null)
                            completeListener.success(response);
                    } else {
                        Logger2.debug("Redemption - Status: 1000");
                        Logger2.info("Redemption Failure");
                        if (completeListener != null)
                            completeListener.failure(new NetworkResponse(1000, ""));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (completeListener != null)
                        completeListener.failure(new NetworkResponse(1000, ""));
                }
            }
        });
    }


}
