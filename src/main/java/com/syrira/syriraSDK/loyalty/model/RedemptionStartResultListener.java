/*
 * Generic callback pair for starting a redemption: success receives a result of the caller's
 * chosen type T, and failure receives the network response.
 */
package com.syrira.syriraSDK.loyalty.model;

import com.syrira.syriraSDK.network.request.NetworkResponse;

public interface RedemptionStartResultListener<T> {
    void success(T result);
    void failure(NetworkResponse networkResponse);
}
