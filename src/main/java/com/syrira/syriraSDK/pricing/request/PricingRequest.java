package com.syrira.syriraSDK.pricing.request;

import com.syrira.syriraSDK.network.request.SyriraApi;

/*
    Pricing request
 */
public final class PricingRequest {
    /**
     * Log tag shared with the pricing code.
     */
    public String tag = "DPService";
    public final SyriraApi store;

    public PricingRequest(SyriraApi store) {
        this.store = store;
    }

    public interface Callback {
        void onPricingRequestResponse();
    }
}
