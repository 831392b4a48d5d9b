/*
 * Holds the API client and log tag for a pricing request; Callback signals that handling of a
 * response has finished.
 */
package com.syrira.syriraSDK.pricing.request;

import com.syrira.syriraSDK.network.request.SyriraApi;

/*
    Pricing request
 */
public final class PricingRequest {
    public String tag = "DPService";
    public final SyriraApi api;

    public PricingRequest(SyriraApi api) {
        this.api = api;
    }

    public interface Callback {
        void onPricingRequestResponse();
    }
}
