/*
 * Callback pair through which requestRedemption hands a start failure, or the filled-in
 * transaction, back to the subclass.
 */
package com.syrira.syriraSDK.loyalty.redemption;

import com.syrira.syriraSDK.loyalty.model.transaction.LoyTransaction;
import com.syrira.syriraSDK.network.request.NetworkResponse;

public interface RedemptionListener {

    void onError(NetworkResponse error);

    void onSuccess(LoyTransaction transaction);
}
