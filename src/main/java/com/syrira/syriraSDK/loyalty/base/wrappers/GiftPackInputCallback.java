package com.syrira.syriraSDK.loyalty.base.wrappers;

/**
 * Told when the user asks to redeem the code typed in a GiftPackInput.
 */
public interface GiftPackInputCallback {
    void onRedeemCode(String text);
}
