package com.syrira.syriraSDK.api;

import com.syrira.syriraSDK.loyalty.model.transaction.LoyTransaction;

/**
 * Told how the host app answered a redemption (or that it timed out), to complete it with the
 * backend.
 */
public interface RedemptionCallback {
    void completeRedemption(boolean success, String redemptionId, LoyTransaction transaction);
}
