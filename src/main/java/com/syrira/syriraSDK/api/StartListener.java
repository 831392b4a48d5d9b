package com.syrira.syriraSDK.api;

/**
 * Told how the sdk/start handshake ended.
 */
public interface StartListener {
    void onStartSuccess();

    void onStartFailed(String message);
}
