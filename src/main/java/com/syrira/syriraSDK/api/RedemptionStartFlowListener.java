package com.syrira.syriraSDK.api;

public interface RedemptionStartFlowListener extends EventListener<String> {
    void onSuccess(String response);

    void onError(String error);
}
