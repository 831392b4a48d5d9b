package com.syrira.syriraSDK.api;

public interface StringResponseListener extends EventListener<String> {
    void onSuccess(String response);

    void onError(String error);
}
