package com.syrira.syriraSDK.loyalty.model.iad;

/**
 * Answer to an interstitial ad request: the ad itself is the payload.
 */
public class IAdModel {
    /**
     * The ad sits under the payload key, not at the top level of the answer.
     */
    private IAdResponse payload;

    public IAdResponse getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return "IAdModel{" +
                "payload=" + payload +
                '}';
    }
}
