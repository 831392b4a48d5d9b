/*
 * Callback pair for finishing a redemption: success receives the raw JSON result, and failure
 * receives the network response.
 */
package com.syrira.syriraSDK.loyalty.model;

import com.syrira.syriraSDK.network.request.NetworkResponse;

import org.json.JSONObject;

public interface RedemptionCompleteResultListener {
    void success(JSONObject result);
    void failure(NetworkResponse networkResponse);
}
