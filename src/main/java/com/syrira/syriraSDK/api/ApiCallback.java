package com.syrira.syriraSDK.api;

import com.syrira.syriraSDK.network.request.NetworkResponse;

/**
 * Receives a reply mapped onto a model (null when the call names none) with the raw response.
 */
public interface ApiCallback<T> extends EventListener<T> {
    void onSuccess(T object, NetworkResponse response);

    void onError(NetworkResponse response);
}
