package com.syrira.syriraSDK.api;

import com.syrira.syriraSDK.loyalty.model.redeemable.Redeemable;

/**
 * The host app's part of a redemption: it is handed what to give the user, and answers with
 * Syrira.redemptionIsCompleted(success, redemptionId) within 7 s.
 */
public interface RedeemListener {
    void redeemCallback(Redeemable redeemable, String redemptionId, long amount);
}
