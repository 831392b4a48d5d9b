package com.syrira.syriraSDK.core.network.request.http;

import com.syrira.syriraSDK.network.request.NetworkResponse;

/**
 * Told on the main thread how one HTTP request ended.
 */
public interface ResponseCallback {
    /**
     * Receives the response of a request that ended in failure, in the same form a success gets.
     */
    void onSuccess(NetworkResponse response);

    void onError(NetworkResponse response);
}
