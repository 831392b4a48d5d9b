package com.syrira.syriraSDK.loyalty.ui.gifts;

import com.syrira.syriraSDK.loyalty.model.RedemptionStartResultListener;

public class GiftInteractor implements GiftContract.Model {
    /**
     * Never calls the listener, so loadGifts in the presenter gets no success or failure from this
     * source.
     */
    @Override
    public void loadGifts(RedemptionStartResultListener redemptionStartResultListener) {
    }
}
