package com.syrira.syriraSDK.api;

public interface RedemptionCompleteFlowListener extends EventListener<String> {
    void onSuccess(String response);

    void onError(String error);
}
